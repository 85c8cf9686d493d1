// Stand-in for Firebase instance id's InstanceIdResult: no Google Play services issue tokens here.
package com.google.firebase.iid

/**
 * Firebase's InstanceIdResult also has getId(); this has only token.
 */
class InstanceIdResult(val token: String)
