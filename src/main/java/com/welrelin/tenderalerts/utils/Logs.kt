/*
 * Debug logging helpers that turn any value into JSON with Gson before writing it under the given
 * tag.
 */
package com.welrelin.tenderalerts.utils

import android.util.Log
import com.google.gson.Gson

class Logs {

    companion object{
        fun d(tag: String, message: Any?){
            try {
                Log.d(tag, Gson().toJson(message))
            }catch (e: Exception){
                // If serialization throws, the stack trace is printed and the exception's message
                // is logged in place of the data.
                e.printStackTrace()
                Log.d(tag, e.message)
            }
        }

        fun d(tag: String, message: String, data: Any?){
            try {
                Log.d(tag, "$message - ${Gson().toJson(data)}")
            }catch (e: Exception){
                e.printStackTrace()
                Log.d(tag, e.message)
            }
        }

    }
}
