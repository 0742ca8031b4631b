package com.alletia.skotlinextensions

import android.Manifest
import android.annotation.SuppressLint
import android.net.Uri
import android.os.Build
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

@SuppressLint("SetJavaScriptEnabled")
fun WebView.setup(
    javaScriptEnabled: Boolean = true,
    builtInZoomControls: Boolean = true,
    supportZoom: Boolean = true,
    loadWithOverviewMode: Boolean = true,
    useWideViewport: Boolean = true
) {
    settings.apply {
        this.javaScriptEnabled = javaScriptEnabled
        this@setup.setInitialScale(1)
        this.builtInZoomControls = builtInZoomControls
        this.setSupportZoom(supportZoom)
        this.loadWithOverviewMode = loadWithOverviewMode
        this.useWideViewPort = useWideViewport
    }
}

/**
 * NOTE: REMEMBER TO CALL THIS METHOD IN THE ONCREATE METHOD OF AN ACTIVITY OR FRAGMENT
 *
 * This method will register contracts to pick a single file or multiple files (see multipleFiles) of the given fileType
 * when the web opens a file chooser.
 * Camera and external storage permissions are requested first, so remember to add them to the manifest.
 * */
fun WebView.enableFilePicker(
    activity: AppCompatActivity? = null,
    fragment: Fragment? = null,
    fileType: String = "image/*",
    multipleFiles: Boolean = false
) {
    // Holds the page's pending chooser callback until a picker result arrives.
    var fileCallback: ValueCallback<Array<Uri>>? = null

    // From API 33 on, WRITE_EXTERNAL_STORAGE is never granted, so it is asked for only below it.
    val permissions = listOfNotNull(
        Manifest.permission.WRITE_EXTERNAL_STORAGE.takeIf { Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU },
        Manifest.permission.CAMERA
    )
    // The activity takes precedence over the fragment. If both are null, every contract is null
    // and the chooser launches nothing. Registration must happen before the owner reaches STARTED,
    // hence the onCreate requirement.
    val permissionsContract = activity?.registerForPermissions(
        permissions
    ) ?: fragment?.registerForPermissions(
        context,
        permissions
    )

    // Delivers the URIs to the page, then clears the callback so a result is delivered only once.
    val uriHandler: (List<Uri>) -> Unit = {
        fileCallback?.onReceiveValue(it.toTypedArray())
        fileCallback = null
    }

    // A cancelled single pick yields null and is delivered as an empty result, answering the callback.
    val fileContract = activity
        ?.registerForActivityResult(ActivityResultContracts.GetContent()) { uriFromFilePicker ->
            uriHandler(listOfNotNull(uriFromFilePicker))
        } ?: fragment
        ?.registerForActivityResult(ActivityResultContracts.GetContent()) { uriFromFilePicker ->
            uriHandler(listOfNotNull(uriFromFilePicker))
        }

    val filesContract = activity
        ?.registerForActivityResult(ActivityResultContracts.GetMultipleContents()) {
            uriHandler(it)
        }
        ?: fragment?.registerForActivityResult(ActivityResultContracts.GetMultipleContents()) {
            uriHandler(it)
        }

    webChromeClient = object : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams
        ): Boolean {
            // The asked permissions must be granted before a picker opens.
            return if (context.cameraPermission && (context.writeExternalStoragePermission || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)) {
                fileCallback = filePathCallback
                if (multipleFiles) {
                    filesContract?.launch(fileType)
                } else {
                    fileContract?.launch(fileType)
                }
                true
            } else {
                // Without the permissions, true is returned now and the callback stays pending. When
                // they are granted, this method runs again with the same callback; when they are
                // denied, the callback gets no files.
                permissionsContract?.request { granted ->
                    if (granted) onShowFileChooser(webView, filePathCallback, fileChooserParams)
                    else filePathCallback?.onReceiveValue(null)
                }
                true
            }
        }
    }
}
