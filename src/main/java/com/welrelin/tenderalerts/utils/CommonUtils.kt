/*
 * Turns server timestamps into display text, loads listing images with Glide, and offers small UI
 * helpers for toasts, greetings, email and pull-to-refresh. The date helpers parse strings with
 * the LONG_DATE_FORMAT or SHORT_DATE_FORMAT patterns from the companion and print them with
 * English-locale patterns. getPostTime and getPostEndTime measure the distance from the device
 * clock and map it to a relative phrase. The image loaders send values that fail their scheme
 * check through LISTING_BASE_URL, and the palette variant tints a TextView from the loaded bitmap.
 * Instance methods read no fields; the companion holds the constants and the helpers that need no
 * instance.
 */
package com.welrelin.tenderalerts.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.palette.graphics.Palette
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.welrelin.tenderalerts.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.muddzdev.styleabletoastlibrary.StyleableToast

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.Period
import org.joda.time.format.DateTimeFormat

import unnamed.BaseUrls

/**
 * The class has no properties of its own, so a caller can create an instance whenever it needs the
 * date or image helpers; companion members are reached through the class name.
 */
class CommonUtils {
    /**
     * Parses a yyyy-MM-dd string and writes the day, month abbreviation and year into three
     * separate views. A string that does not match the pattern makes parse throw ParseException,
     * which is not caught here and reaches the caller.
     */
    fun displayFormattedDate(actualDate:String,txtDay:TextView,txtMonth:TextView,txtYear:TextView){
        // The input format uses the device default locale while the outputs are fixed to English,
        // so month names come out in English whatever the device language; the day and month
        // patterns end in a space, so those views get a trailing space.
        val inputFormat = SimpleDateFormat(SHORT_DATE_FORMAT)
        val monthFormat = SimpleDateFormat("MMM ", Locale.ENGLISH)
        val dayFormat = SimpleDateFormat("dd ", Locale.ENGLISH)
        val yearFormat = SimpleDateFormat("yyyy", Locale.ENGLISH)

        val newDate = inputFormat.parse(actualDate)
        val dayName = dayFormat.format(newDate)
        txtDay.text = dayName
        txtMonth.text = monthFormat.format(newDate)
        txtYear.text = yearFormat.format(newDate)
    }
    /**
     * Converts a yyyy-MM-dd HH:mm:ss string into date plus time. Because the day and month
     * patterns end in a space, the result has the shape "dd -MMM -yyyy HH:mm:ss", with a space
     * before each dash, and the seconds are kept.
     */
    fun getDisplayDateTime(date:String?):String{
        val inputFormat = SimpleDateFormat(LONG_DATE_FORMAT)
        val monthFormat = SimpleDateFormat("MMM ", Locale.ENGLISH)
        val dayFormat = SimpleDateFormat("dd ", Locale.ENGLISH)
        val yearFormat = SimpleDateFormat("yyyy", Locale.ENGLISH)
        val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
        val newDate = inputFormat.parse(date)

        return   dayFormat.format(newDate)+"-"+monthFormat.format(newDate)+"-"+yearFormat.format(
                newDate)+" "+ timeFormat.format(
                newDate)
    }
    /**
     * Same parsing as getDisplayDateTime but drops the time and puts the weekday first. The
     * weekday pattern already ends in a space and another one is appended, so the result has the
     * shape "EEE  dd -MMM -yyyy" with two spaces after the weekday.
     */
    fun getDisplayDate(date:String?):String{
        val inputFormat = SimpleDateFormat(LONG_DATE_FORMAT)
        val weekFormat = SimpleDateFormat("EEE ", Locale.ENGLISH)
        val monthFormat = SimpleDateFormat("MMM ", Locale.ENGLISH)
        val dayFormat = SimpleDateFormat("dd ", Locale.ENGLISH)
        val yearFormat = SimpleDateFormat("yyyy", Locale.ENGLISH)
        val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.ENGLISH)
        val newDate = inputFormat.parse(date)
        return weekFormat.format(newDate)+" "+dayFormat.format(newDate)+"-"+monthFormat.format(newDate)+"-"+yearFormat.format(newDate)
    }
    /**
     * Compares a yyyy-MM-dd HH:mm:ss post time with the device clock and picks a phrase by elapsed
     * seconds, testing limits in ascending order so the first limit above the value wins. A
     * timestamp later than now gives a negative difference and lands in "Just Now".
     */
    fun getPostTime(date: String?): String? {
        val c = Calendar.getInstance()
        val systemTime = c.time

        val df = SimpleDateFormat(LONG_DATE_FORMAT)
        val convertedDate = df.parse(date)
        Log.i("System time........", systemTime.toString())
        // Difference in milliseconds; the division by 1000 truncates, so 59.9 seconds counts as
        // 59.
        val diff = systemTime.time - convertedDate.time
        val seconds = diff / 1000
        Log.i("difference in sec...", seconds.toString())

        // One Calendar is reused, first set to the post time to read its month and year, then to
        // now. Calendar.MONTH is zero-based, but only the difference of two months is used, so the
        // offset cancels.
        val calenderdate = Calendar.getInstance()
        calenderdate.time = convertedDate
        val posting_month = calenderdate[Calendar.MONTH]
        val posting_year = calenderdate[Calendar.YEAR]
        calenderdate.time = systemTime
        val now_month = calenderdate[Calendar.MONTH]
        val now_year = calenderdate[Calendar.YEAR]
        Log.i("now month......", "" + now_month.toString())


        val day: Long
        val month: Long
        // Worked examples: 90 s gives 1 minute, "1 min ago"; 7200 s gives "2 hrs ago"; exactly
        // 86400 s gives "yesterday"; 259200 s gives "3 days ago". 604800 is seven days and
        // 31536000 is 365 days, and from 365 days on the result is "Not Available".
        val calculatedtime = if (seconds < 15) {
            "Just Now"
        } else if (seconds < 60) {
            "$seconds seconds ago"
        } else if (seconds < 60 * 60) {
            val minutes = seconds / 60
            if (minutes == 1L) "$minutes min ago" else "$minutes mins ago"
        } else if (seconds < 24 * 60 * 60) {
            val hours = seconds / (60 * 60)
            if (hours == 1L) "$hours hr ago" else "$hours hrs ago"
        } else if (seconds < 604800) {
            day = seconds / (24 * 60 * 60)
            if (day == 1L) "yesterday" else "$day days ago"
        } else if (seconds < 31536000) {
            if (seconds <= 1) {
                if (seconds < 1) {
                    var weekly = seconds / 7
                    if (weekly < 1) {
                        "last week"
                    }
                    else
                    {
                        weekly = seconds / 7
                        weekly.toString()+" weeks ago"
                    }
                } else {
                    "1 month ago"
                }
            } else{

                // Month difference, counting across year boundaries
                month = ((now_year - posting_year) * 12 + now_month - posting_month).toLong()
                // Past a week the count comes from calendar fields, not elapsed time: a post in
                // month index 10 viewed in month index 0 of the next year gives 12 + 0 - 10 = 2,
                // "2 months ago". Eight days that cross a month boundary give 1, "a month ago",
                // while 20 days inside one month give 0, "Posted this month".
                if (month <= 0)
                {
                    "Posted this month"
                }
                else if(month==1L){
                    "a month ago"
                }
                else{
                    ""+month+" months ago"
                }
            }
        } else {
            "Not Available"
        }
        return calculatedtime
    }
    /**
     * Parses an end date in "EEE dd-MMM-yyyy" form with Joda-Time and describes how far it lies
     * ahead. The pattern has no time fields, so the date resolves to the start of that day in the
     * default time zone, and the weekday and month names are read in the default locale.
     */
    fun getPostEndTime(enddate: String?): String? {
        val d1 = DateTime.now()

        val fmt = DateTimeFormat.forPattern("EEE dd-MMM-yyyy")
        val d2 = fmt.parseDateTime(enddate)


        // Period with the standard type splits the gap into years, months, weeks, days, hours and
        // minutes; for a date already passed the fields are zero or negative. For example, 10 days
        // ahead is 1 week and 3 days, so weeks is 1 and the method returns "a week remaining"
        // without looking at days.
        val p = Period(d1, d2)

        val years = p.years
        val months = p.months
        val weeks = p.weeks
        val days = p.days
        // Seconds and milliseconds are dropped, so 59 seconds left yields 0 minutes, which the
        // final checks report as "closed"; a gap of one day and some hours stops earlier at
        // "closing soon".
        val minutes = p.hours * 60 + p.minutes
        // Fields are checked from largest to smallest, so the largest non-zero unit wins. Under a
        // day, the hours count as minutes. For example, 5 h 30 min left gives "closing in 330
        // minutes".
        return if (years > 1) {
            years.toString() + " years from now"
        } else if (years == 1) {
            "a year from now"
        } else if (months > 1) {
            months.toString() + " months from now"
        } else if (months == 1) {
            "a month from now"
        } else if (weeks > 1) {
            weeks.toString() + " weeks from now"
        } else if (weeks == 1) {
            "a week remaining"
        } else if (days > 1) {
            days.toString() + " days from now"
        } else if (days == 1) {
            "closing soon"
        } else if (minutes == 1) {
            "closing in a minute"
        } else if (minutes < 1) {
            "closed"
        } else {
            "closing in $minutes minutes"
        }
    }


    /**
     * Lets a Uri be stored as text; a null Uri becomes an empty string instead of null.
     */
    fun uriToString(value: Uri?): String {
        return if (value == null) "" else value.toString()
    }

    /**
     * Null stays null; any other text is handed to Uri.parse.
     */
    fun uriFromString(value: String?): Uri? {
        return if (value == null) null else Uri.parse(value)
    }
    /**
     * Loads an image into imageView with Glide. A value whose text starts with "https" is loaded
     * as given; anything else, including plain "http" URLs, is appended to LISTING_BASE_URL, and a
     * null url becomes the text "null" after the base URL.
     */
    fun<T> loadImage(context: Context, url: T, imageView: ImageView,length: Int?,width:Int?) {
        try {
            if(url.toString().startsWith("https")){
                // Caching every variant on disk while skipping the memory cache means repeat loads
                // are decoded from disk rather than served from memory. This branch sets no
                // placeholder or error drawable.
                var imageOptions = RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)

                // Glide's override takes width then height, so length acts as the height; the size
                // is applied only when both values are given, and only on this branch.
                if(length != null && width != null){
                    imageOptions = imageOptions.override(width, length)
                }

                Glide.with(context)
                    .load(url)
                    .apply(imageOptions)
                    .into(imageView)
            }
            else{
                // Relative paths show the tenderalert drawable both while loading and when the
                // load fails, and the size arguments are not applied.
                Glide.with(context)
                    .load(LISTING_BASE_URL + url)
                    .apply(
                        RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .skipMemoryCache(true)
                            .error(R.drawable.tenderalert)
                            .placeholder(R.drawable.tenderalert)
                    )
                    .into(imageView)
            }

        } catch (e: Exception) {
            // Reached only if building the request throws synchronously; load failures that happen
            // later are handled by Glide's error drawable and never come here. The retry always
            // uses the base-URL form and the ta_icon drawable.
            Glide.with(context).load(LISTING_BASE_URL + url)
                .apply(
                    RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .error(R.drawable.ta_icon)
                        .placeholder(R.drawable.ta_icon)
                )
                .into(imageView)
        }
    }
    /**
     * Convenience overload with no size override, so Glide sizes the image from the target view.
     */
    fun<T> loadImage(context: Context, url: T, imageView: ImageView) {
        Logs.d("imageLoad",url)
            loadImage(context,url,imageView,null,null)
    }
    /**
     * Loads a Drawable that is already in memory, with the account drawable as placeholder and
     * error image.
     */
    fun loadImageDrawable(context: Context, url: Drawable?, imageView: ImageView) {
        var imageOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .error(R.drawable.account)
            .placeholder(R.drawable.account)
        Glide.with(context).load(url).apply(imageOptions).into(imageView)
    }
    /**
     * Like the sized loadImage, but loads a Bitmap so a Palette can be taken from it to tint
     * txtPallet. Here the check is for "http", so both http and https URLs load directly, and the
     * account drawable and any size override apply in both branches and in the fallback.
     */
    fun<T> loadImage(context: Context, url: T, imageView: ImageView, txtPallet: TextView,length: Int?,width:Int?) {
        var imageOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .error(R.drawable.account)
            .placeholder(R.drawable.account)

        // As above, length is passed as Glide's height and width as its width.
        if(length != null && width != null){
            imageOptions = imageOptions.override(width, length)
        }
        try {
            if(url.toString().startsWith("http")){
                Glide.with(context).asBitmap()
                    .load(url)
                    .apply(RequestOptions().apply(imageOptions))

                    .listener(object : RequestListener<Bitmap> {
                        // Runs once the bitmap is decoded, before Glide places it in the view.
                        override fun onResourceReady(
                            resource: Bitmap?,
                            model: Any,
                            target: Target<Bitmap>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            resource?.also {
                                // generate() runs synchronously inside this callback;
                                // getMutedColor returns colorAccent when the palette finds no
                                // muted swatch.
                                val palette = Palette.from(it).generate()
                                val pallet_color = palette.getMutedColor(context.resources.getColor(
                                    R.color.colorAccent))
                                txtPallet.setTextColor(pallet_color)
                            }


                            // Returning false lets Glide go on and set the bitmap on imageView;
                            // true would tell Glide the listener had handled it.
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any,
                            target: Target<Bitmap>,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false leaves showing the error drawable to Glide.
                            return false
                        }
                    })
                    .into(imageView)
            }
            else{
                // Values without "http" are joined to LISTING_BASE_URL, with the same palette
                // listener as the direct branch.
                Glide.with(context).asBitmap()
                    .load(LISTING_BASE_URL + url)
                    .apply(
                        RequestOptions()
                            .apply(imageOptions)
                    )
                    .listener(object : RequestListener<Bitmap> {
                        override fun onResourceReady(
                            resource: Bitmap?,
                            model: Any,
                            target: Target<Bitmap>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            resource?.also {
                                val palette = Palette.from(it).generate()
                                val pallet_color = palette.getMutedColor(context.resources.getColor(
                                        R.color.colorAccent))
                                txtPallet.setTextColor(pallet_color)
                            }


                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any,
                            target: Target<Bitmap>,
                            isFirstResource: Boolean
                        ): Boolean {
                            return false
                        }
                    })
                    .into(imageView)
            }

        } catch (e: Exception) {
            // Only a synchronous throw while building the request lands here; the retry uses the
            // base-URL form and the same options and listener.
            Glide.with(context).asBitmap()
                .load(LISTING_BASE_URL + url)
                .apply(imageOptions)
                .listener(object : RequestListener<Bitmap> {
                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any,
                        target: Target<Bitmap>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        resource?.also {
                            val palette = Palette.from(it).generate()
                            val pallet_color = palette.getMutedColor(context.resources.getColor(
                                    R.color.colorAccent))
                            txtPallet.setTextColor(pallet_color)
                        }


                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any,
                        target: Target<Bitmap>,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }
                })
                .into(imageView)
        }
    }
    /**
     * Animates expandedImage from the thumbnail's on-screen rectangle to its own bounds, then on
     * click animates it back and restores the thumbnail. currentAnimator is a local captured by
     * the listeners and the click handler, so they share it within one call, while every call
     * starts with a fresh null.
     */
    private fun zoomImageFromThumb(expandedImage:ImageView,shortAnimationDuration:Int,thumbView: View, imageResId: Int) {
        var currentAnimator: Animator? = null
        // If there's an animation in progress, cancel it
        // immediately and proceed with this one.
        currentAnimator?.cancel()

        // Load the high-resolution "zoomed-in" image.
        val expandedImageView: ImageView = expandedImage.findViewById(R.id.expanded_image)
        expandedImageView.setImageResource(imageResId)

        // Calculate the starting and ending bounds for the zoomed-in image.
        val startBounds = Rect()
        val finalBounds = Rect()
        val globalOffset = Point()

        // The start bounds are the global visible rectangle of the thumbnail;
        // both bounds are shifted by the (unset) global offset.
        thumbView.getGlobalVisibleRect(startBounds)
        startBounds.offset(-globalOffset.x, -globalOffset.y)
        finalBounds.offset(-globalOffset.x, -globalOffset.y)

        // Adjust the start bounds to be the same aspect ratio as the final
        // bounds using the "center crop" technique. This prevents undesirable
        // stretching during the animation. Also calculate the start scaling
        // factor (the end scaling factor is always 1.0).
        val startScale: Float
        // Float copies keep fractional widths and heights for the aspect adjustment until the
        // toInt calls below.
        val startBoundsF = RectF(startBounds)
        val finalBoundsF = RectF(finalBounds)
        // Example: a final rectangle of 1000x500 (ratio 2) against a start of 100x100 (ratio 1)
        // takes this branch: startScale = 100/500 = 0.2, startWidth = 0.2*1000 = 200, deltaWidth =
        // 50, so the start grows to 200x100, the same ratio as the final rectangle.
        if ((finalBoundsF.width() / finalBoundsF.height()
                        > startBoundsF.width() / startBoundsF.height())) {
            // Extend start bounds horizontally
            startScale = startBoundsF.height() / finalBoundsF.height()
            val startWidth: Float = startScale * finalBoundsF.width()
            val deltaWidth: Float = (startWidth - startBoundsF.width()) / 2
            // toInt drops the fraction of the half-difference, so each side can move up to a pixel
            // less than the exact value.
            startBoundsF.left -= deltaWidth.toInt()
            startBoundsF.right += deltaWidth.toInt()
        } else {
            // Extend start bounds vertically
            startScale = startBoundsF.width() / finalBoundsF.width()
            val startHeight: Float = startScale * finalBoundsF.height()
            val deltaHeight: Float = (startHeight - startBoundsF.height()) / 2
            startBoundsF.top -= deltaHeight.toInt()
            startBoundsF.bottom += deltaHeight.toInt()
        }

        // Hide the thumbnail and show the zoomed-in view. When the animation
        // begins, it will position the zoomed-in view in the place of the
        // thumbnail.
        thumbView.alpha = 0f
        expandedImageView.visibility = View.VISIBLE

        // Set the pivot point for SCALE_X and SCALE_Y transformations
        // to the top-left corner of the zoomed-in view (the default
        // is the center of the view).
        expandedImageView.pivotX = 0f
        expandedImageView.pivotY = 0f

        // Construct and run the parallel animation of the four translation and
        // scale properties (X, Y, SCALE_X, and SCALE_Y).
        currentAnimator = AnimatorSet().apply {
            // play(...).with(...) starts all four animators together; X and Y move the top-left
            // corner while the scales grow to full size.
            play(ObjectAnimator.ofFloat(expandedImageView, View.X,
                    startBoundsF.left, finalBoundsF.left)).apply {
                with(ObjectAnimator.ofFloat(expandedImageView, View.Y,
                        startBoundsF.top, finalBoundsF.top))
                with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X,
                        startScale, 1f))
                with(ObjectAnimator.ofFloat(expandedImageView,
                        View.SCALE_Y, startScale, 1f))
            }
            duration = shortAnimationDuration.toLong()
            interpolator = DecelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Clearing the reference records that nothing is running, so a later cancel in
                    // the click handler has nothing to stop.
                    currentAnimator = null
                }

                override fun onAnimationCancel(animation: Animator) {
                    currentAnimator = null
                }
            })
            start()
        }

        // Upon clicking the zoomed-in image, it should zoom back down
        // to the original bounds and show the thumbnail instead of
        // the expanded image.
        expandedImageView.setOnClickListener { view ->
            currentAnimator?.cancel()

            // Animate the four positioning/sizing properties in parallel,
            // back to their original values.
            currentAnimator = AnimatorSet().apply {
                // The single-value ofFloat animates from the current property value, so a click
                // during the zoom reverses from wherever the view is at that moment.
                play(ObjectAnimator.ofFloat(expandedImageView, View.X, startBoundsF.left)).apply {
                    with(ObjectAnimator.ofFloat(expandedImageView, View.Y, startBoundsF.top))
                    with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_X, startScale))
                    with(ObjectAnimator.ofFloat(expandedImageView, View.SCALE_Y, startScale))
                }
                duration = shortAnimationDuration.toLong()
                interpolator = DecelerateInterpolator()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Restoring on both end and cancel leaves the thumbnail visible and the
                        // expanded view gone, however the reverse animation stops.
                        thumbView.alpha = 1f
                        expandedImageView.visibility = View.GONE
                        currentAnimator = null
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        thumbView.alpha = 1f
                        expandedImageView.visibility = View.GONE
                        currentAnimator = null
                    }
                })
                start()
            }
        }
    }


    /**
     * These members need no instance; LISTING_BASE_URL and the date patterns are also read by the
     * instance helpers above.
     */
    companion object {
        /**
         * Builds a plain-text ACTION_SEND with one recipient, a subject and a body, and lets the
         * user pick the sending app through a chooser.
         */
        fun sendEmail(context: Context, recipient: String, subject: String, message: String) {
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.data = Uri.parse("mailto:")
            emailIntent.type = "text/plain"
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
            emailIntent.putExtra(Intent.EXTRA_TEXT, message)
            try {
                // If starting the activity throws, the exception message is passed to toast, which
                // shows nothing when that message is null.
                context.startActivity(Intent.createChooser(emailIntent, "Choose Email Client..."))
            } catch (e: Exception) {
                toast(context, e.message)
            }

        }
        /**
         * Picks a greeting from the current hour of the day (0 to 23): 0 to 11 morning, 12 to 15
         * afternoon, 16 to 20 evening, 21 to 23 "Hello". For example, 15:59 is hour 15, "Good
         * Afternoon", and 16:00 is "Good Evening".
         */
        fun getCurrentTimeGreetings():String{
            val c = Calendar.getInstance()
            val timeOfDay = c[Calendar.HOUR_OF_DAY]
            return when (timeOfDay) {
                in 0..11 -> {
                    "Good Morning"
                }
                in 12..15 -> {
                    "Good Afternoon"
                }
                in 16..20 -> {
                    "Good Evening"
                }
                in 21..23 -> {
                    "Hello"
                }else -> {
                ""
            }
            }
        }
        /**
         * Shows a StyleableToast with the primary colour as background, white text and the given
         * icon. duration 0, the default, is short and 1 is long; any other value leaves toast
         * null, so nothing is shown. A null context or msg returns at once.
         */
        fun toast(context: Context?, msg: String?, icon: Int = R.drawable.tenderalert, duration: Int = 0) {
            if (context == null || msg == null) {
                return
            }
            var toast: StyleableToast? = null
            when (duration) {
                1 ->
                    toast = StyleableToast(context, msg, Toast.LENGTH_LONG)
                0 ->
                    toast = StyleableToast(context, msg, Toast.LENGTH_SHORT)
            }
            if (toast != null) {
                toast.setBackgroundColor(context.resources.getColor(R.color.colorPrimary))
                toast.setTextColor(context.resources.getColor(R.color.white))
                toast.setIcon(icon)
                toast.setMaxAlpha()
                toast.show()
            }

        }
        fun setSwipeRefreshing(
            swipe_view: SwipeRefreshLayout,
            refreshing: Boolean
        ) {
            // Acts only while a refresh indicator is showing, so passing false stops it, but
            // passing true never starts one.
            if (swipe_view.isRefreshing) swipe_view.isRefreshing = refreshing
        }

        /**
         * Computed once when the companion is initialised from BaseUrls().LIVE plus the listing
         * image path; the image loaders put it before relative paths.
         */
        val LISTING_BASE_URL = BaseUrls().LIVE + "storage/images/listing/"
        /**
         * Used by getDisplayDateTime, getDisplayDate and getPostTime; SHORT_DATE_FORMAT is used
         * only by displayFormattedDate.
         */
        const val LONG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"
        const val SHORT_DATE_FORMAT = "yyyy-MM-dd"
    }
}
