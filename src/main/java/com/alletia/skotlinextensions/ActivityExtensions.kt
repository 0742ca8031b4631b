/*
 * Collects stateless extension helpers for Android activities, contexts, fragments, handlers and
 * view bindings: launching screens, window and system-bar styling, logging, permissions,
 * biometrics and resource lookups. The open overloads all build an explicit Intent for the reified
 * class T, run the caller's init lambda on it, then start it directly or through an
 * ActivityResultLauncher. The two biometric entry points share state through
 * BiometricEncryptedSharedPreferences under the keys USERNAME and PASSWORD. A credential-prompt
 * run in REGISTER mode writes them, and later AUTH-mode checks and prompts read them. Permission
 * launchers must be registered during initialization, before their callback can fire.
 */
package com.alletia.skotlinextensions

import android.Manifest
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.AnimRes
import androidx.annotation.AnimatorRes
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.os.HandlerCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.viewbinding.ViewBinding
import com.alletia.tools.BiometricAuthType
import com.alletia.tools.BiometricAuthType.BIOMETRIC_AUTH
import com.alletia.tools.BiometricAuthType.BIOMETRIC_REGISTER
import com.alletia.tools.BiometricEncryptedSharedPreferences
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.concurrent.Executors
import kotlin.math.roundToInt

/**
 * Unspecified hands orientation back to the sensor and user settings, undoing disableRotation,
 * which pins the activity to portrait.
 */
fun AppCompatActivity.enableRotation() {
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
}

fun AppCompatActivity.disableRotation() {
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
}

/**
 * NEW_TASK together with CLEAR_TASK empties the task the target would join, so the launched
 * activity becomes its root; apply returns this same Intent so the call can be chained.
 */
fun Intent.clearTask() = apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK) }

/**
 * Scales by display density and rounds to the nearest pixel: at density 2.0, 16 dp gives 32; at
 * 1.5, 3 dp gives 4.5, which rounds to 5.
 */
fun Context.dpToPx(dp: Int): Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).roundToInt()

/**
 * The extension above already compiles to a static dpToPx(Context, int), so this Java-facing twin
 * needs a different JVM name to avoid a signature clash.
 */
@JvmName("dpToPxOf")
fun dpToPx(context: Context, dp: Int): Int = context.dpToPx(dp)

/**
 * Sets or clears only the FLAG_FULLSCREEN bit and leaves other window flags intact; the attributes
 * are assigned back because the window applies layout-parameter changes through that setter.
 */
fun AppCompatActivity.setFullscreen(fullscreen: Boolean) {
    window.attributes = window.attributes.apply {
        if (fullscreen) flags = flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        else flags = flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
    }
}

fun AppCompatActivity.setStatusbarColor(color: Int, animated: Boolean = false, duration: Long = 0L) {
    //requires android 5 or newer
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return

    // When animated, the color is interpolated in ARGB space from the current status bar color; a
    // duration of zero or less keeps ValueAnimator's default duration.
    if (animated) {
        ValueAnimator.ofArgb(window.statusBarColor, color)
            .apply {
                if (duration > 0) this@apply.duration = duration
                addUpdateListener {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        this@setStatusbarColor.window.statusBarColor = it.animatedValue as Int
                    }
                }
            }
            .start()
    } else {
        window.statusBarColor = color
    }
}

/**
 * Works like setStatusbarColor, but for the navigation bar; below Lollipop it returns without
 * changing anything.
 */
fun AppCompatActivity.setNavigationBarColor(color: Int, animated: Boolean = false, duration: Long = 0L) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return

    if (animated) {
        ValueAnimator.ofArgb(window.navigationBarColor, color)
            .apply {
                if (duration > 0) this@apply.duration = duration
                addUpdateListener {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        this@setNavigationBarColor.window.navigationBarColor = it.animatedValue as Int
                    }
                }
            }
            .start()
    } else {
        window.navigationBarColor = color
    }
}

/**
 * Returns the packed ARGB value of the resource, not the resource id.
 */
fun Context.color(@ColorRes resource: Int): Int = ContextCompat.getColor(this, resource)

/**
 * Delegates to the String.toast extension with this Context; longToast passes LENGTH_LONG, and the
 * Int overload first resolves a string resource.
 */
fun Context.toast(text: String) {
    text.toast(this)
}

fun Context.longToast(text: String) {
    text.toast(this, Toast.LENGTH_LONG)
}

fun Context.toast(text: Int) {
    getString(text).toast(this)
}

/**
 * The tag is the runtime class's simple name, so a call from an activity subclass is tagged with
 * that subclass's name.
 */
fun Context.dlog(text: String) = text.dlog(javaClass.simpleName)

/**
 * Appends selected frames of the current call stack to the message, so the log shows who called
 * the code that logs.
 */
fun Context.callerLog(text: String, steps: List<Int> = listOf(3, 4)) {
    // Index 0 of the split trace is the exception's header line, so higher indices name frames
    // further out from this function; the package name is stripped to shorten each frame.
    val stack = Exception("tmp").stackTraceToString().split("\n").map {
        it.replace("\tat ", "").replace(packageName, "")
    }
    val logLine: String = with(java.lang.StringBuilder()) {
        append(text)
        steps.forEach {
            append(" << ")
            // getOrNull does not throw for an index past the end of the trace; it appends the text
            // null.
            append(stack.getOrNull(it))
        }
        toString()
    }
    logLine.dlog(javaClass.simpleName)
}

/**
 * A null receiver posts nothing. The finish is posted to the main looper, so it runs on the UI
 * thread whatever thread calls, and the activity stays referenced until the delay elapses.
 */
fun Activity?.finishDelayed(delay: Long) {
    val activity = this ?: return
    Handler(Looper.getMainLooper()).postDelayed({
        activity.finish()
    }, delay)
}

/**
 * Behaves the same as the Activity? overload; Kotlin picks it for FragmentActivity? receivers
 * because it is more specific.
 */
fun FragmentActivity?.finishDelayed(delay: Long) {
    val activity = this ?: return
    Handler(Looper.getMainLooper()).postDelayed({
        activity.finish()
    }, delay)
}

/**
 * A negative requestCode, such as the default -1, makes startActivityForResult act as a plain
 * start, and no result reaches onActivityResult.
 */
inline fun <reified T> Activity.open(requestCode: Int = -1, options: Bundle? = null, finishAfter: Long? = null, init: Intent.() -> Unit = {}) where T : Activity {
    val intent = Intent(this, T::class.java)
    intent.init()

    startActivityForResult(intent, requestCode, options)
    // With finishAfter set, this activity finishes that many ms after the launch.
    finishAfter?.run { finishDelayed(this) }
}

/**
 * When the fragment is not attached, activity is null, so no intent is built and nothing starts;
 * with a requestCode of 0 or more, the result reaches this fragment's onActivityResult.
 */
inline fun <reified T> Fragment.open(requestCode: Int = -1, options: Bundle? = null, init: Intent.() -> Unit = {}) where T : Activity {
    val intent = activity?.run {
        Intent(this, T::class.java).apply(init)
    }
    intent?.let { startActivityForResult(it, requestCode, options) }
}

/**
 * Uses plain startActivity, so no result is returned; from a non-Activity Context, the platform
 * requires FLAG_ACTIVITY_NEW_TASK, which init can add, for example through clearTask.
 */
inline fun <reified T> Context.open(options: Bundle? = null, init: Intent.() -> Unit = {}) where T : Activity {
    val intent = Intent(this, T::class.java)
    intent.init()
    startActivity(intent, options)
}

/**
 * The result goes to the callback the launcher was registered with, so the launcher must have been
 * registered beforehand.
 */
inline fun <reified T> Activity.open(launcher: ActivityResultLauncher<Intent>, init: Intent.() -> Unit = {}) where T : Activity{
    val intent = Intent(this, T::class.java)
    intent.init()
    launcher.launch(intent)
}

/**
 * Does nothing while the fragment is detached, because activity is then null.
 */
inline fun <reified T> Fragment.open(launcher: ActivityResultLauncher<Intent>, init: Intent.() -> Unit = {}) where T : Activity{
    val intent = activity?.run {
        Intent(this, T::class.java).apply(init)
    }
    intent?.let { launcher.launch(it) }
}

inline fun <reified T> Context.open(launcher: ActivityResultLauncher<Intent>, init: Intent.() -> Unit = {}) where T : Activity{
    val intent = Intent(this, T::class.java)
    intent.init()
    launcher.launch(intent)
}

/**
 * Only builds the intent; the caller decides how to start it.
 */
inline fun <reified T> Context.intentTo(putExtras: Intent.() -> Unit = {}): Intent where T : Activity =
    Intent(this, T::class.java).apply {
        putExtras()
    }

inline fun <reified T> newIntent(context: Context) = Intent(context, T::class.java)

/**
 * Wraps the action in a new Runnable and returns it, so the caller can remove it later with
 * removeCallbacks. With a token, the action is posted through HandlerCompat tagged with that
 * token, so cancel(token) drops it together with anything else posted under the same token.
 */
fun Handler.delayed(delayInMillis: Long, token: Any? = null, action: () -> Unit): Runnable =
    Runnable { action() }.also {
        when (token) {
            null -> {
                postDelayed(it, delayInMillis)
            }
            else -> {
                HandlerCompat.postDelayed(this, it, token, delayInMillis)
            }
        }
    }

/**
 * Removes pending callbacks and messages whose token is this same object; the token is non-null
 * because a null token would clear the whole queue.
 */
fun Handler.cancel(token: Any) {
    removeCallbacksAndMessages(token)
}

/**
 * The fold starts at true and && short-circuits, so no permission after the first denied one is
 * checked; an empty argument list gives true.
 */
fun Context.hasPermissions(vararg permissions: String) = permissions.fold(true) { acc, s ->
    acc && ContextCompat.checkSelfPermission(this, s) == PackageManager.PERMISSION_GRANTED
}

/**
 * Pixel width from the default display's metrics; getScreenHeight reads the height the same way.
 */
fun Activity.getScreenWidth(): Int {
    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics.widthPixels
}

fun Activity.getScreenHeight(): Int {
    val displayMetrics = DisplayMetrics()
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    return displayMetrics.heightPixels
}

/**
 * An animation id of 0 means no animation for that slot.
 */
fun AppCompatActivity.replaceFragment(@IdRes
                                      containerId: Int,
                                      fragment: Fragment,
                                      @AnimRes @AnimatorRes
                                      enterAnimation: Int = 0,
                                      @AnimRes @AnimatorRes
                                      exitAnimation: Int = 0,
                                      @AnimRes @AnimatorRes
                                      popEnterAnimation: Int = 0,
                                      @AnimRes @AnimatorRes
                                      popExitAnimation: Int = 0,
                                      addToBackstack: Boolean = false,
                                      addToBackstackName: String? = null): Int {
    val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
    transaction.setCustomAnimations(enterAnimation, exitAnimation, popEnterAnimation, popExitAnimation)
    transaction.replace(containerId, fragment)
    // The back stack name falls back to the fragment class's simple name.
    if (addToBackstack) transaction.addToBackStack(addToBackstackName ?: fragment::class.java.simpleName)
    // commit is asynchronous and returns the back stack entry id when the transaction was added to
    // the back stack, otherwise a negative number; it throws if the activity has already saved its
    // state.
    return transaction.commit()
}

/**
 * Installs this toolbar, possibly null, as the support action bar. onReady runs with the ActionBar
 * as receiver, and only when supportActionBar is non-null; the default enables the home button and
 * sets a fixed title.
 */
fun Toolbar?.setup(activity: AppCompatActivity, isTransparent: Boolean = false, onReady: ActionBar.() -> Unit = {
    setHomeButtonEnabled(true)
    setTitle("blank_appname")
}) {
    this@setup.run {
        activity.setSupportActionBar(this)

        activity.supportActionBar?.run {
            // A transparent bar also gets a top margin of the status bar height, through
            // addStatusMarginTop.
            if (isTransparent) {
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                this@setup?.addStatusMarginTop()
            }
            onReady()
        }
    }
}

/**
 * Overload without transparency; its default onReady only enables the home button.
 */
fun Toolbar?.setup(activity: AppCompatActivity, onReady: ActionBar.() -> Unit = {
    setHomeButtonEnabled(true)
}) {
    this@setup.run {
        activity.setSupportActionBar(this)

        activity.supportActionBar?.run {
            onReady()
        }
    }
}

/**
 * Looks up the platform dimension status_bar_height and adds it to the current top margin. Each
 * call adds it again, so two calls double the offset; layoutParams must be MarginLayoutParams, or
 * the cast throws.
 */
fun Toolbar.addStatusMarginTop() {
    val statusBarHeight = resources.run {
        getDimensionPixelSize(getIdentifier("status_bar_height", "dimen", "android"))
    }

    val params = this@addStatusMarginTop.layoutParams as ViewGroup.MarginLayoutParams
    params.topMargin += statusBarHeight
    // The margin was changed in place on the existing params, which does not trigger a layout by
    // itself.
    this@addStatusMarginTop.requestLayout()
}

/**
 * On API 23 and above, binds the whole process to a Wi-Fi network, so new sockets go through it
 * even when another network is the default; below 23 it does nothing.
 */
fun Context.forceWifi() {
    if (SDK_INT >= 23) {
        try {
            Log.w("ForceWifi", "Starting Wifi config for API >= 23")
            (this.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.run {
                try {
                    Log.i("ForceWifi", "Sleeping for a bit")
                    // This sleep blocks the calling thread for 500 ms.
                    Thread.sleep(500)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                val active = this.activeNetwork
                val info = this.activeNetworkInfo
                Log.i("ForceWifi", String.format("Current network: %s >> %s", active, info))
                var bound = false
                // The type name is matched case-insensitively; when the active network is already
                // Wi-Fi, the process is bound to it directly.
                if (info != null && "WIFI".equals(info.typeName, true)) {
                    Log.i("ForceWifi", "Binding to current non mobile network: $active")
                    bound = this.bindProcessToNetwork(active)
                    Log.i("ForceWifi", "Bound? $bound")
                } else {
                    // Otherwise it binds the first connected Wi-Fi network that is not the active
                    // one: with a mobile network active and networks [mobile, wifi], mobile is
                    // skipped as active and wifi is bound.
                    val networks = this.allNetworks
                    Log.i("ForceWifi", "Networks: ${networks.contentToString()}")
                    for (n in networks) {
                        Log.i("ForceWifi", "Network: $n")
                        val info2 = this.getNetworkInfo(n)
                        if (!n.toString().equals(active?.toString() ?: "", true)
                            && info2 != null
                            && info2.isConnected
                            && info2.typeName == "WIFI"
                        ) {
                            Log.w("ForceWifi", "Binding to non mobile network: $n")
                            bound = this.bindProcessToNetwork(n)
                            Log.i("ForceWifi", "Bound? $bound")
                            break
                        }
                    }
                }
                // The outcome is only logged; the caller gets no result, and exceptions are
                // printed and swallowed.
                if (!bound) {
                    Log.e("ForceWifi", "Not bound to a non mobile network -- $info")
                } else {
                    Log.i("ForceWifi", "Bound to network: " + this.boundNetworkForProcess)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/**
 * Returns true only when strong biometric authentication is available. REGISTER mode needs nothing
 * more; AUTH mode also needs both stored credentials, so a missing username or password gives
 * false.
 */
@Throws(IOException::class, GeneralSecurityException::class)
fun AppCompatActivity.checkBiometric(mode: BiometricAuthType): Boolean {

    // Detect if Biometric authentication is enabled and supported by the device.
    return when (BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)) {
        BiometricManager.BIOMETRIC_SUCCESS -> {
            if (mode != BIOMETRIC_AUTH) {
                true
            } else {
                val encryptedPreferences = BiometricEncryptedSharedPreferences.getInstance(this)
                val username = encryptedPreferences.getString("USERNAME", null)
                val password = encryptedPreferences.getString("PASSWORD", null)
                if (username == null || password == null) {
                    false
                } else {
                    true
                }
            }
        }
        else -> {
            false
        }
    }
}

/**
 * Shows a strong-biometric prompt whose callbacks run on the main thread. In AUTH mode a
 * successful scan reads the stored credentials, and in REGISTER mode it stores the username and
 * password arguments; onSucceed receives the pair either way.
 */
@Throws(IOException::class, GeneralSecurityException::class)
fun AppCompatActivity.showBiometricPrompt(mode: BiometricAuthType, title: String, subtitle: String, negativeText: String, description: String, onSucceed: (username: String, password: String) -> Unit, onError: (output: String?) -> Unit, onFailed: () -> Unit, onCanceled: () -> Unit, username: String? = null, password: String? = null) {

    val encryptedPreferences = BiometricEncryptedSharedPreferences.getInstance(this)
    val biometricPrompt = BiometricPrompt(this, ContextCompat.getMainExecutor(this), object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)
            // Both the user dismissing the prompt and the negative button count as cancellation.
            if (errorCode == BiometricPrompt.ERROR_USER_CANCELED || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                onCanceled()
            } else {
                // Any other error is also reported as a cancel in REGISTER mode; in AUTH mode,
                // onError receives the error text.
                if (mode == BIOMETRIC_REGISTER) {
                    onCanceled()
                } else {
                    onError(errString.toString())
                }
            }
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            when (mode) {
                BIOMETRIC_AUTH -> {
                    val output1 = encryptedPreferences.getString("USERNAME", null)
                    val output2 = encryptedPreferences.getString("PASSWORD", null)
                    if (output1 == null || output2 == null) {
                        // onError(null) means the prompt succeeded but no complete credential pair
                        // is stored.
                        onError(null)
                    } else {
                        onSucceed(output1, output2)
                    }
                }
                BIOMETRIC_REGISTER -> {
                    // REGISTER mode needs both arguments; without them, nothing is stored and
                    // onError(null) is called.
                    if (username == null || password == null) {
                        onError(null)
                    } else {
                        // core-ktx edit applies asynchronously by default, so the disk write may
                        // finish after onSucceed, though reads from the same preferences already
                        // see the values.
                        encryptedPreferences.edit {
                            putString("USERNAME", username)
                            putString("PASSWORD", password)
                        }
                        onSucceed(username, password)
                    }
                }
            }
        }

        // Fires for each attempt that is read but not recognized while the prompt stays open, so
        // it can run several times before a success or an error.
        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            onFailed()
        }
    })

    // Build the BiometricPrompt UI.
    val promptInfo = BiometricPrompt.PromptInfo.Builder()
        .setTitle("$title ${
            if (mode == BIOMETRIC_REGISTER)
                username
            else
                encryptedPreferences.getString("USERNAME", "")
        }")
        .setSubtitle(subtitle)
        .setDescription(description)
        .setConfirmationRequired(false)
        .setNegativeButtonText(negativeText)
        .build()

    // Present Biometric method to user.
    biometricPrompt.authenticate(promptInfo)
}

/**
 * Simpler prompt that passes no credentials. Its callbacks run on a new single-thread executor,
 * not the main thread, so UI work in them must switch threads; every error, including cancel, goes
 * to onError.
 */
fun AppCompatActivity.showBiometricPrompt(title: String, subtitle: String = "", description: String = "", negativeText: String, onError: () -> Unit = {}, onSucceed: () -> Unit = {}, onFailed: () -> Unit = {}) {

    val executor = Executors.newSingleThreadExecutor()
    val biometricPrompt = BiometricPrompt(this, executor, object : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)
            onError()
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            onSucceed()
        }

        override fun onAuthenticationFailed() {
            super.onAuthenticationFailed()
            onFailed()
        }
    })

    // setConfirmationRequired is not called here, so the builder's default applies.
    val promptInfo = BiometricPrompt.PromptInfo.Builder()
        .setTitle(title)
        .setSubtitle(subtitle)
        .setDescription(description)
        .setNegativeButtonText(negativeText)
        .build()

    biometricPrompt.authenticate(promptInfo)
}

/**
 * Acts only on API 23 and above, and only when the app is not already exempt; the request intent
 * targets this package through a package URI, and the platform expects the
 * REQUEST_IGNORE_BATTERY_OPTIMIZATIONS permission in the manifest.
 */
fun Context.requestDisableBatteryOptimization() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val intent = Intent()
        val packageName: String = this.packageName
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
            intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
            intent.data = Uri.parse("package:$packageName")
            startActivity(intent)
        }
    }
}

/**
 * Inflates the binding on first access. LazyThreadSafetyMode.NONE skips locking, so the delegate
 * must only be read on the main thread, once the activity's layoutInflater is available.
 */
fun <T : ViewBinding> AppCompatActivity.viewBinding(
    bindingInflater: (LayoutInflater) -> T
) = lazy(LazyThreadSafetyMode.NONE) {
    bindingInflater.invoke(layoutInflater)
}

/**
 * Also calls setContentView the first time it is read, so the content view stays unset until the
 * property is accessed, typically in onCreate.
 */
fun <T : ViewBinding> AppCompatActivity.setViewBinding(
    bindingInflater: (LayoutInflater) -> T
) = lazy(LazyThreadSafetyMode.NONE) {
    bindingInflater.invoke(layoutInflater).also {
        setContentView(it.root)
    }
}

/**
 * Opens the store's details page for this package through ACTION_VIEW; with no activity able to
 * handle it, startActivity throws ActivityNotFoundException.
 */
fun Context.openPlayStore() {
    startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName") })
}

/**
 * Returns Unit on success and null when vibrating throws, after logging the exception; API 26 and
 * above use a one-shot effect at default amplitude.
 */
fun Context.vibrate(duration: Long): Unit? = try {
    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    if (SDK_INT >= VERSION_CODES.O) {
        vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))
    } else {
        vibrator.vibrate(duration)
    }
} catch (vibrateEx: Exception) {
    vibrateEx.elog(javaClass.simpleName ?: "Unknown")
    null
}

/**
 * Resolves the name among this package's drawables; getIdentifier returns 0 for an unknown name.
 */
fun Context.getDrawableByName(resourceName: String): Drawable? {
    val resourceId: Int = resources.getIdentifier(resourceName, "drawable", packageName)
    return ContextCompat.getDrawable(this, resourceId)
}

/**
 * getIdentifier reports an unknown name as 0, and nullIf turns that into null: a known name gives
 * its id, an unknown one gives null.
 */
fun Context.getResourceIdFromName(resourceName: String, defType: String): Int? {
    val resourceId = resources.getIdentifier(resourceName, defType, packageName)
    return resourceId.nullIf(0)
}

/**
 * Example: 5.nullIf(0) is 5, 0.nullIf(0) is null, and a null receiver stays null.
 */
fun Int?.nullIf(badNumber: Int): Int? {
    return if (this != null) {
        if (badNumber == this) null
        else this
    } else null
}

/**
 * Both properties return the context of the binding's root view.
 */
val ViewBinding.mContext: Context
    get() = root.context

val ViewBinding.context: Context
    get() = root.context

fun Activity.showDocumentPicker(requestCode: Int, vararg mimeTypes: String) {
    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
        addCategory(Intent.CATEGORY_OPENABLE)
        type = "*/*"
        putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
    }

    ActivityCompat.startActivityForResult(this, intent, requestCode, null)
}

/**
 * The list is converted to an array because EXTRA_MIME_TYPES is read as a string array.
 */
fun Activity.showDocumentPicker(requestCode: Int, mimeTypes: List<String>) {
    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
        addCategory(Intent.CATEGORY_OPENABLE)
        type = "*/*"
        putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
    }

    ActivityCompat.startActivityForResult(this, intent, requestCode, null)
}

/**
 * Launcher variants deliver the picked document to the launcher's registered callback instead of
 * onActivityResult.
 */
fun Activity.showDocumentPicker(activityResultLauncher: ActivityResultLauncher<Intent>, vararg mimeTypes: String) {
    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
        addCategory(Intent.CATEGORY_OPENABLE)
        type = "*/*"
        putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
    }

    activityResultLauncher.launch(intent)
}

fun Activity.showDocumentPicker(activityResultLauncher: ActivityResultLauncher<Intent>, mimeTypes: List<String>) {
    val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
        addCategory(Intent.CATEGORY_OPENABLE)
        type = "*/*"
        putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
    }

    activityResultLauncher.launch(intent)
}

fun Context.checkPermission(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}

/**
 * Each read checks the permission again, so the value reflects grants made since the last read.
 */
val Context.cameraPermission: Boolean
    get() = checkPermission(Manifest.permission.CAMERA)

val Context.writeExternalStoragePermission: Boolean
    get() = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun AppCompatActivity.registerForPermission(permission: String): PermissionContractListener {
    return this.registerForPermissions(listOf(permission))
}

/**
 * Calls registerForActivityResult, so it must run during initialization, before the activity
 * reaches STARTED.
 */
fun AppCompatActivity.registerForPermissions(permissions: List<String>): PermissionContractListener {

    // The filter is a snapshot taken at registration, so only permissions not yet granted at that
    // moment are passed on.
    val permissionFiltered = permissions.filter { !checkPermission(it) }
    // The callback captures this variable and reads it only when results arrive, after the
    // assignment below has run.
    var permissionContractListener: PermissionContractListener? = null

    // The result is true only when every permission in the returned map was granted. An empty map
    // is a cancelled request (the launcher is never asked for no permissions), so it gives false.
    val launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { map ->
        val result = map.isNotEmpty() && map.keys.fold(true) { acc, perm -> acc && (map[perm] ?: false) }
        permissionContractListener?.onReady?.invoke(result)
    }

    // Example: with [CAMERA, RECORD_AUDIO] requested and CAMERA already granted, only RECORD_AUDIO
    // is passed; a result map of {RECORD_AUDIO: false} then gives false.
    permissionContractListener = PermissionContractListener(launcher, permissionFiltered)

    return permissionContractListener
}

fun Fragment.registerForPermission(context: Context, permission: String): PermissionContractListener {
    return this@registerForPermission.registerForPermissions(context, listOf(permission))
}

/**
 * Same as the activity version, but permissions are checked against the given context, and
 * registration must happen during fragment initialization.
 */
fun Fragment.registerForPermissions(context: Context, permissions: List<String>): PermissionContractListener {

    val permissionFiltered = permissions.filter { !context.checkPermission(it) }
    var permissionContractListener: PermissionContractListener? = null

    val launcher = this@registerForPermissions.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { map ->
        val result = map.isNotEmpty() && map.keys.fold(true) { acc, perm -> acc && (map[perm] ?: false) }
        permissionContractListener?.onReady?.invoke(result)
    }

    permissionContractListener = PermissionContractListener(launcher, permissionFiltered)

    return permissionContractListener
}

/**
 * Same bit toggle as setFullscreen, available on any Activity.
 */
fun Activity.toggleFullscreen(fullscreen: Boolean) {
    window.attributes = window.attributes.apply {
        if (fullscreen) flags = flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        else flags = flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
    }
}

/**
 * On API 30 and above, uses the insets controller; older versions set the legacy system UI flags.
 */
fun Activity.toggleFullscreenImmersive(fullscreen: Boolean) {
    if (fullscreen) {
        if (Build.VERSION.SDK_INT >= 30) {
            // Not fitting system windows lets content draw behind the hidden bars.
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.run {
                hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                // A swipe shows the bars briefly, and they hide again by themselves.
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else{
            // IMMERSIVE_STICKY with the hide flags gives the same swipe-to-peek behavior, and the
            // LAYOUT flags keep content laid out as if the bars were gone.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        }
    } else{
        if (Build.VERSION.SDK_INT >= 30) {
            window.setDecorFitsSystemWindows(true)
            window.insetsController?.run {
                show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
            }
        } else{
            // VISIBLE clears every system UI flag at once, including the layout ones set on entry.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
    }
}

/**
 * Opens this app's system details screen, where its permissions can be changed.
 */
private fun openAppPermissionsScreen(context: Context) {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    val uri = Uri.fromParts("package", context.packageName, null)
    intent.data = uri
    context.startActivity(intent)
}

/**
 * A negative value, such as BRIGHTNESS_OVERRIDE_NONE, means the window follows the system
 * brightness.
 */
fun Activity.getBrightness() : Float {
    return window.attributes.screenBrightness
}

/**
 * Values from 0 to 1 override brightness only while this window is shown, and a negative value
 * restores the system setting; the attributes are reassigned so the change takes effect.
 */
fun Activity.setBrightness(brightness: Float) {
    dlog("Setting brightness to: $brightness")
    window.attributes = window.attributes.apply { screenBrightness = brightness }
}
