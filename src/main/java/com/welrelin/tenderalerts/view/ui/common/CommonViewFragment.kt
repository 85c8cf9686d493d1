/*
 * Shows one web page in a WebView, taking its address from the "resource" argument that
 * newInstance stores. onViewCreated wires the back row and then calls initWebview, which installs
 * the clients, enables JavaScript and DOM storage, and starts loading. The WebViewClient callbacks
 * show the horizontal progress bar while a page loads and hide it when the page finishes or fails.
 * Every step looks the views up again through requireView, so these calls work only while the
 * fragment's view exists.
 */
package com.welrelin.tenderalerts.view.ui.common

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.view.ui.auth.AuthViewModel

class CommonViewFragment : Fragment() {
    private lateinit var viewModel: AuthViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_common_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The back row goes straight to the activity's back handling, so it does not step back
        // through the WebView history.
        requireView().findViewById<LinearLayout>(R.id.linear_back).setOnClickListener {
            activity?.onBackPressed()
        }

        initWebview()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
    }

    fun initWebview() {
        requireView().findViewById<WebView>(R.id.webview)
            .webChromeClient = WebChromeClient()
        // The bar is shown before the first load so it is already visible before onPageStarted
        // fires.
        setProgressBarVisibility(
            View.VISIBLE
        )


        requireView().findViewById<WebView>(R.id.webview)
            .webViewClient = object : WebViewClient() {
            override fun onPageStarted(
                view: WebView,
                url: String,
                favicon: Bitmap?
            ) {
                super.onPageStarted(view, url, favicon)

                setProgressBarVisibility(View.VISIBLE)
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                setProgressBarVisibility(View.GONE)
            }

            // This overload also fires for failed subresources; only a failed page itself is
            // handled, so one broken image leaves the loaded page as it is.
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                if (!request.isForMainFrame) return
                //handle network error pages
                try {
                    // Stopping and clearing are wrapped separately, so a failure in one still lets
                    // the other and the steps below run.
                    requireView().findViewById<WebView>(R.id.webview)
                        .stopLoading()
                } catch (ignored: java.lang.Exception) {
                }
                try {
                    requireView().findViewById<WebView>(R.id.webview)
                        .clearView()
                } catch (ignored: java.lang.Exception) {
                }

                // When an earlier page exists, the view returns to it instead of staying on the
                // failed one. On the first load there is no history, so the view stays on the
                // cleared page.
                if (requireView().findViewById<WebView>(R.id.webview)
                        .canGoBack()
                ) {
                    requireView().findViewById<WebView>(R.id.webview)
                        .goBack()
                }


                //show error
                setProgressBarVisibility(View.GONE)
                Toast.makeText(
                    context,
                    "Could not load this page. \n Make sure your internet is on and working.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        requireView().findViewById<WebView>(R.id.webview)
            .settings.javaScriptEnabled = true



        requireView().findViewById<WebView>(R.id.webview)
            .isVerticalScrollBarEnabled = true

        if (Build.VERSION.SDK_INT >= 7) {
            requireView().findViewById<WebView>(R.id.webview)
                .settings.setDomStorageEnabled(true)
        }

        // The address comes from the bundle that newInstance built, so it survives recreation
        // along with the fragment's arguments.
        requireView().findViewById<WebView>(R.id.webview)
            .loadUrl(arguments?.getString("resource"))
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE. It applies that constant to the
     * progress bar only if the layout contains one.
     */
    private fun setProgressBarVisibility(visible: Int) {

        if (requireView().findViewById<View>(R.id.progress_horizontal) != null) {
            requireView().findViewById<ProgressBar>(
                R.id.progress_horizontal
            )
                .visibility = visible
        }

        if (requireView().findViewById<WebView>(R.id.webview).canGoBack()) {
            requireView().findViewById<LinearLayout>(R.id.linear_back)
                .visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.linear_back)
                .visibility = View.VISIBLE
        }
    }

    /**
     * Steps back through the WebView history first, and hands the press to the activity only when
     * no earlier page exists.
     */
    fun onBackPressed() {
        if (requireView().findViewById<WebView>(R.id.webview)
                .canGoBack()
        ) {
            requireView().findViewById<WebView>(R.id.webview)
                .goBack()
        } else {
            this.activity?.onBackPressed()
        }
    }


    companion object {
        /**
         * Stores the address under the same "resource" key that initWebview reads, so the two must
         * change together.
         */
        fun newInstance(url:String) = CommonViewFragment().apply {
            arguments = Bundle().apply {
                putString("resource",url)
            }
        }
    }
}
