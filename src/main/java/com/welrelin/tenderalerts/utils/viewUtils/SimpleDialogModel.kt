package com.welrelin.tenderalerts.utils.viewUtils

/**
 * The button labels of ViewUtils.simpleYesNoDialog; a null label leaves that button out.
 */
class SimpleDialogModel(val positive: String?, val negative: String?, val neutral: String?)
