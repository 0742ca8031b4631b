package com.alletia.skotlinextensions

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RawRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding

import com.bumptech.glide.Glide
import com.alletia.tools.HtmlImageGetter

import java.io.BufferedReader
import java.io.InputStreamReader
import java.math.BigDecimal
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DecimalFormat
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.math.roundToInt

import org.threeten.bp.DateTimeUtils
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

/***
 * Setea el texto del TextView en mayúsculas segñun el Local
 */
fun TextView.toUpper() {
    text = text.toString().uppercase(Locale.getDefault())
}

fun String.toast(c: Context, toastLength: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(c, this, toastLength).show()
}

@Deprecated("No carrega imatges. Corregit a setTextHtml", ReplaceWith("setTextHtml(htmlText)"))
fun TextView.htmlText(htmlText: String) {
    text = if (htmlText.isNotEmpty()) htmlText.getHtml() else ""
}

fun String?.getHtml(): Spanned {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this ?: "", Html.FROM_HTML_MODE_COMPACT)
    } else {
        Html.fromHtml(this ?: "")
    }
}

infix fun CharSequence?.getOrPlaceholder(placeholder: CharSequence):CharSequence {
    return if (isNullOrEmpty()) placeholder else this
}

infix fun String?.getOrPlaceholder(placeholder: String):String {
    return if (isNullOrEmpty()) placeholder else this
}

fun TextView.htmlText(textResource: Int) {
    setTextHtml(context.getString(textResource))
}

/**
 * [makeLinksClickable] Determines whether the links would be clickable.
 */
@Suppress("DEPRECATION")
fun TextView.setTextHtml(html: String?, makeLinksClickable: Boolean = false) {
    // Any failure while building the text is caught, and the TextView keeps its previous text.
    tryCatch {
        // Images in the HTML are loaded through Glide in the process lifecycle scope, so loading
        // is not bound to this view's screen.
        val imageGetter = HtmlImageGetter(
            ProcessLifecycleOwner.get().lifecycleScope,
            resources,
            Glide.with(this),
            this
        )

        text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT, imageGetter, null)
        } else {
            Html.fromHtml(html, imageGetter, null)
        }

        // Links are only clickable when a LinkMovementMethod is set; without it the spans show but
        // do not react to taps.
        if (makeLinksClickable) {
            movementMethod = LinkMovementMethod.getInstance()
        }
    }
}

fun TextView.isEmpty() : Boolean {
    return TextUtils.isEmpty(text)
}

fun TextView.isNotEmpty() : Boolean {
    return !isEmpty()
}

/**
 * Obtiene el contenido del TextView, o una cadena vacía si es nulo
 */
val TextView?.string: String
    get() = this?.text?.toString() ?: ""

/**
 * Setea el texto
 */
fun TextView?.setString(value: String) {
    this?.text = value
}

/**
 * Setea el valor de los badge en los TextView
 */
fun TextView?.setBadgeString(badgeNum: Int) {
    // The count is always written, and the view is visible only for a count above zero.
    this.setString(badgeNum.toString()).also {
        this?.visibleIf(badgeNum > 0)
    }
}

/**
 * Visible when condition holds, gone otherwise
 */
fun View.visibleIf(condition: Boolean) {
    visibility = if (condition) View.VISIBLE else View.GONE
}

/**
 * Obtiene el contenido del TextView sin espacios, es nulo retorna una cadena vacía.
 */
val TextView?.trimmedString: String
    get() =
        this?.string?.trim() ?: ""

/**
 * Usado para comparar filtros (match) con acentos (tildes) + minúsculas
 */
fun String.unaccent(): String {
    // NFD splits accented letters into a base letter plus combining marks; removing every
    // non-ASCII character then drops the marks, so "é" becomes "e". Other non-ASCII characters are
    // removed too.
    val string = Normalizer.normalize(this, Normalizer.Form.NFD)
    return "[^\\p{ASCII}]".toRegex().replace(string, "")
}

/**
 * Usado para comparar filtros (match) con acentos (tildes) + minúsculas
 */
@Deprecated("És un matches fent servir OR, millor fer la crida a String?.matchesOr o String?.matchesAnd", ReplaceWith("matchesOr(query)"))
fun String?.matches(query: String?): Boolean = matchesOr(query)

/**
 * Usado para comparar filtros (match) por cualquiera de las palabras con acentos (tildes) + minúsculas
 */
fun String?.matchesOr(query: String?): Boolean {
    // An empty or null query matches everything, even a null receiver.
    if (query.isNullOrEmpty()) {
        return true
    }
    if (isNullOrEmpty()) {
        return false
    }

    // Both the query and the receiver are unaccented and lowercased with the root locale, so
    // "Café" matches "cafe" regardless of the device language.
    val arr = query.unaccent()
            .lowercase(Locale.ROOT)
            .split(" ")
            .toTypedArray()
    var isMatch = false
    // Blank words from repeated spaces are skipped and leave isMatch as it was; the loop stops at
    // the first word found in the receiver.
    for (word in arr) {
        if (word.trim().isNotEmpty()) {
            isMatch = unaccent().lowercase(Locale.ROOT).contains(word)
        }
        if (isMatch) {
            break
        }
    }
    return isMatch
}

/**
 * Usado para comparar filtros (match) por todas las palabras con acentos (tildes) + minúsculas
 */
fun String?.matchesAnd(query: String?): Boolean {
    // An empty or null query matches everything, even a null receiver.
    if (query.isNullOrEmpty()) {
        return true
    }
    if (isNullOrEmpty()) {
        return false
    }

    // Same normalisation as matchesOr, so both functions agree on what a word is.
    val arr = query.unaccent()
            .lowercase(Locale.ROOT)
            .split(" ")
            .toTypedArray()
    var isMatch = true
    // Blank words are skipped; the loop stops at the first word missing from the receiver, so
    // every non-blank word must be contained.
    for (word in arr) {
        if (word.trim().isNotEmpty()) {
            isMatch = unaccent().lowercase(Locale.ROOT).contains(word)
        }
        if (!isMatch) {
            break
        }
    }
    return isMatch
}

fun String.md5(): String? {
    return try {
        val digest = MessageDigest.getInstance("MD5")
        val bytes = this.toByteArray()
        digest.update(bytes, 0, bytes.size)
        // Signum 1 makes the digest a positive number, and the format pads it to 32 hex digits so
        // leading zero bytes are kept.
        val bigInt = BigInteger(1, digest.digest())
        String.format("%1\$032x", bigInt)
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
        null
    }
}

/**
 * Convierte una cadena a [Date], si no puede convertir retorna null
 */
fun String?.toDate(pattern: String, fromGmt: Boolean = false): Date? {
    return if (this == null || isEmpty()) {
        null
    } else {
        if (fromGmt) {
            try {
                // The pattern is read as UTC and converted to the same instant in the system zone
                // before becoming a Date.
                val dateTime = ZonedDateTime
                    .parse(this, DateTimeFormatter.ofPattern(pattern).withZone(ZoneOffset.UTC))
                val offSetDateTime = dateTime.toOffsetDateTime()
                val localDateTimeSystem = offSetDateTime
                    .atZoneSameInstant(ZoneId.systemDefault()).toInstant()
                val date = DateTimeUtils.toDate(localDateTimeSystem)
                dlog("[$this] ToDate fromGmt: $date", tag = "TextExtensions")
                date
            } catch (e: Exception) {
                elog(e, tag = "TextExtensions")
                // If the UTC parse fails, the string is parsed again as local time with
                // SimpleDateFormat, so the result may differ from the UTC path by the zone offset.
                try {
                    SimpleDateFormat(pattern, Locale.getDefault()).parse(this)
                } catch (e: Exception) {
                    elog(e, tag = "String.toDate")
                    null
                }
            }
        } else {
            try {
                SimpleDateFormat(pattern, Locale.getDefault()).parse(this)
            } catch (e: Exception) {
                elog(e, tag = "String.toDate")
                null
            }
        }
    }
}

/**
 * Convierte una cadena a [Date] probando los patrones en orden, si no puede convertir retorna null
 */
fun String?.toDate(vararg pattern: String): Date? {
    return if (this == null || isEmpty()) {
        null
    } else {
        var date: Date? = null
        var index = 0
        // Patterns are tried in the given order and the first successful parse wins; a do-while
        // means at least one pattern must be passed.
        do {
            try {
                date = SimpleDateFormat(pattern[index], Locale.getDefault()).parse(this)
            } catch (e: Exception) {
            }
            ++index
        } while (date == null && index < pattern.size)
        // Every pattern is logged only when none of them parsed the string.
        if (date == null) {
            pattern.map { p ->
                Log.w("TextExtensions", "String.toDate: this[$this] pattern[$p]")
            }
        }
        date
    }

}

/**
 * Formatea la fecha actual con el patrón de la cadena, si no puede convertir
 * por defecto retorna la cadena vacía
 */
fun String?.toDateString(): String {
    return if (this.isNullOrEmpty()) {
        ""
    } else {
        try {
            // The receiver is used as the pattern and the current time is formatted with it.
            Date().toString(this)
        } catch (e: Exception) {
            elog(e, tag = "String.toDateString")
            ""
        }
    }
}

/**
 * Convierte una fecha a la cadena con el formato proporcionado, si no puede convertir por
 * defecto retorna la cadena vacía
 */
fun Date?.toString(pattern: String, defaultString: String = "", toGmt: Boolean = false): String {
    return this?.run {
        if (toGmt) {
            try {
                val instant = DateTimeUtils.toInstant(this)
                val formatter = DateTimeFormatter.ofPattern(pattern).withZone(ZoneOffset.UTC)
                // The Date is taken as an instant and written out in UTC, so the printed clock
                // time is shifted by the system zone offset.
                ZonedDateTime.ofInstant(instant, ZoneId.systemDefault())
                    .toOffsetDateTime()
                    .withOffsetSameInstant(ZoneOffset.UTC)
                    .format(formatter)
                    .also { dlog("Date[$this] toString[$pattern]: $it", tag = "TextExtensions") }
            } catch (e: Exception) {
                // If the UTC formatting fails, the same instant is formatted in the system zone
                // instead, and only if that also fails is defaultString returned.
                try {
                    elog(e, tag = "TextExtensions")
                    SimpleDateFormat(pattern, Locale.getDefault()).format(Date().apply {
                        this.time = this@run.time
                    })
                } catch (e: Exception) {
                    elog(e, tag = "Date.toString")
                    defaultString
                }
            }
        } else {
            try {
                SimpleDateFormat(pattern, Locale.getDefault()).format(Date().apply {
                    this.time = this@run.time
                })
            } catch (e: Exception) {
                elog(e, tag = "Date.toString")
                defaultString
            }
        }
    } ?: defaultString
}

/**
 * Convierte una fecha a la cadena con el formato proporcionado, si no puede convertir por
 * defecto retorna la cadena vacía
 */
fun Date?.toString(pattern: String, defaultString: String = ""): String {
    return this?.run {
        try {
            SimpleDateFormat(pattern, Locale.getDefault()).format(this)
        } catch (e: Exception) {
            elog(e, tag = "Date.toString")
            defaultString
        }
    } ?: defaultString
}

/**
 * Convierte una fecha a la cadena con el formato proporcionado, si no puede convertir por
 * defecto retorna la cadena vacía
 */
fun ZonedDateTime?.toString(pattern: String, defaultString: String = ""): String {
    return this?.run {
        try {
            // The zone of the value itself is applied, so the printed time is the stored
            // wall-clock time.
            format(DateTimeFormatter.ofPattern(pattern).withZone(zone))
        } catch (e: Exception) {
            elog(e, tag = "ZonedDateTime.toString")
            defaultString
        }
    } ?: defaultString
}

/**
 * Convierte una fecha a la cadena con el formato proporcionado, si no puede convertir por
 * defecto retorna la cadena vacía
 */
fun OffsetDateTime?.toString(
    pattern: String,
    timeZone: ZoneId = ZoneId.systemDefault(),
    defaultString: String = ""
): String {
    return this?.run {
        try {
            // The offset value is converted into timeZone before formatting, by default the system
            // zone.
            format(DateTimeFormatter.ofPattern(pattern).withZone(timeZone))
        } catch (e: Exception) {
            elog(e, tag = "ZonedDateTime.toString")
            defaultString
        }
    } ?: defaultString
}

/**
 * Parsea la cadena con la hora/fecha formateada como [originalPattern] a una fecha y la devuelven como cadena con el formato [newPattern].
 */
fun String?.changeDateFormat(originalPattern: String, newPattern: String, defaultString: String = ""): String {
    // Parsing uses the system zone and formatting uses it again, so the clock time is kept; a
    // parse failure returns defaultString.
    return this.toDate(originalPattern)?.run {
        toString(newPattern, defaultString)
    } ?: defaultString
}

/**
 * Transforma la primera letra de una cadena en mayúsculas, si [forceLowerCaseOthers] es true,
 * las demás letras se colocan en minúsculas
 */
fun String.capitalizeFirst(forceLowerCaseOthers: Boolean = false): String {
    val count = length
    return when {
        count == 0 -> ""
        // A single character is uppercased directly; longer strings only change their first
        // character unless forceLowerCaseOthers is set.
        count == 1 -> uppercase(Locale.ROOT)
        forceLowerCaseOthers -> substring(0, 1).uppercase(Locale.ROOT) + substring(1).lowercase(Locale.ROOT)
        else -> substring(0, 1).uppercase(Locale.ROOT) + substring(1)
    }
}

/**
 * Capitaliza las palabras
 */
fun String.capitalizeWords(): String {
    var ret = ""
    // Splitting on single spaces keeps empty words, so double spaces survive inside the result;
    // only the outer ones are trimmed.
    for (word in this.split(" ")) {
        ret += word.capitalizeFirst() + " "
    }
    return ret.trim()
}

/**
 * Transforma una cadena a un valor de divisa (moneda), si no puede convertir el valor lo deja como una cadena
 */
fun String.toCurrency(suffix: String = ""): String {
    return try {
        toDouble().toCurrency(suffix)
    } catch (e: Exception) {
        elog(e, tag = "TextExtensions")
        if (suffix.isEmpty()) {
            this
        } else {
            "$this $suffix"
        }
    }
}

/**
 * Transforma un entero a un valor de divisa (moneda), si no puede convertir el valor lo deja como una cadena
 */
fun Int.toCurrency(suffix: String = ""): String {
    return toDouble().toCurrency(suffix)
}

/**
 * Transforma un double a un valor de divisa (moneda), si no puede convertir el valor lo deja como una cadena
 */
fun Double.toCurrency(suffix: String = "", places: Int = 2): String {
    return round(places).let {
        if (suffix.isEmpty()) it else "$it $suffix"
    }
}

fun Float.toCurrency(suffix: String = "", places: Int = 2): String {
    return toDouble().round(places).let {
        if (suffix.isEmpty()) it else "$it $suffix"
    }
}

fun Double.roundIfNeeded(): String {
    // Whole values lose the ".0", e.g. 3.0 gives "3" and 3.5 stays "3.5".
    return if (this == roundToInt().toDouble()) roundToInt().toString() else toString()
}

fun Float.roundIfNeeded(): String {
    return if (this == roundToInt().toFloat()) roundToInt().toString() else toString()
}

/**
 * Redondea a la cantidad de decimales/fracciones y lo formatea
 *
 * @param places cantidad de decimales/fracciones
 */
fun Double.round(places: Int): String {
    if (places < 0) return toString()

    val isNegative = this < 0
    val df = DecimalFormat("###,###.##")
    // The value goes through its decimal string rather than the binary double, so 2.675 is rounded
    // as written and becomes 2.68 with HALF_UP.
    var bd = BigDecimal(toString())
    bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP)
    // The plain decimal text never switches to exponent notation (1.2E7); with places 0 it has no
    // fraction part.
    var myStr = bd.toPlainString().split(".").dropLastWhile { it.isEmpty() }
    var entera = myStr[0]
    var fraccion = myStr.getOrElse(1) { "" }
    // Only the integer part is grouped, e.g. 1234567.891 with places 2 gives "1,234,567" for the
    // integer part and "89" for the fraction.
    entera = df.format(entera.toDouble())
    // The integer and fraction are joined with a comma, whatever grouping separator the default
    // locale gave the integer part.
    var numero = "$entera,$fraccion"
    // The fraction is padded to the requested places: 1.5 with places 2 gives "1,50".
    if (fraccion.length < places) {
        val resto = places - fraccion.length
        if (resto > 0) {
            for (i in resto downTo 1) {
                fraccion += "0"
            }
        }
        numero = "$entera,$fraccion"
    } else if (places == 0) {
        numero = entera
    }

    // For values between -1 and 0 the integer part formats as "0" or "-0" depending on the
    // formatter, so the sign is added back only when it is not already there.
    return if (isNegative && !numero.contains("-")) {
        "-$numero"
    } else numero
}

/**
 * Function form of Double.round
 */
@JvmName("roundValue")
fun round(value: Double, places: Int): String = value.round(places)

/**
 * Devuelve el número de tipo double sin anteponer el simbolo de moneda
 *
 * @param places cantidad de decimales/fracciones
 */
fun Double.roundDecimals(places: Int): Double {
    if (places < 0) return this

    val isNegative = this < 0
    // No grouping here, so the comma added below is the only separator and the dot replacement
    // yields a parseable number.
    val df = DecimalFormat("######.##")
    var bd = BigDecimal(toString())
    bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP)
    // Same split as in round: the plain decimal text has no exponent, and no fraction part with places 0.
    var myStr = bd.toPlainString().split(".").dropLastWhile { it.isEmpty() }
    var entera = myStr[0]
    var fraccion = myStr.getOrElse(1) { "" }
    entera = df.format(entera.toDouble())
    var numero = "$entera,$fraccion"
    if (fraccion.length < places) {
        val resto = places - fraccion.length
        if (resto > 0) {
            for (i in resto downTo 1) {
                fraccion += "0"
            }
        }
        numero = "$entera,$fraccion"
    } else if (places == 0) {
        numero = entera
    }

    // The number is built with a decimal comma; parsing needs a dot
    return (if (isNegative && !numero.contains("-")) {
        "-$numero"
    } else numero).replace(',', '.').toDoubleOrNull() ?: this
}

/**
 * Convierte una cadena a un color (con anotación html o rgb), de lo contrario retorna el color predeterminado
 */
fun String?.toColor(defaultColor: Int = Color.BLACK): Int {
    return if (isNullOrEmpty()) {
        defaultColor
    } else {
        try {
            // A leading "#" is added when missing, so "FF0000" and "#FF0000" both parse; invalid
            // input gives defaultColor.
            Color.parseColor(if (!contains('#')) "#$this" else this)
        } catch (e: Exception) {
            elog(e, tag = "TextExtensions")
            defaultColor
        }
    }
}

fun allFilled(vararg strings: String?): Boolean {
    var isAllFilled = true
    strings.forEach {
        // A null string counts as filled; only an empty one clears the flag.
        if (it?.isEmpty() == true) {
            isAllFilled = false
            return@forEach
        }
    }
    return isAllFilled
}

inline val TextView?.isEllipsized: Boolean
    get() {
        return this?.run {
            // The text is ellipsized when the laid-out text differs from the full text; it is
            // false when there is no view and true while no layout exists yet.
            string != layout?.text.toString()
        } ?: false
    }

fun Context.alertDialog(
    @StringRes textResource: Int,
    theme: Int = 0,
    cancelable: Boolean = true,
    action: () -> Unit = {}
): AlertDialog? {
    return try {
        getString(textResource).alertDialog(this, theme = theme, cancelable = cancelable, action = action)
    } catch (e: Exception) {
        elog(e, javaClass.simpleName ?: "Unknown")
        null
    }
}

fun Activity.alertDialogFinish(
    @StringRes textResource: Int,
    theme: Int = 0
): AlertDialog? {
    return try {
        getString(textResource).alertDialog(this, theme = theme, cancelable = false) {
            finish()
        }
    } catch (e: Exception) {
        elog(e, javaClass.simpleName ?: "Unknown")
        null
    }
}

fun String.alertDialog(
        context: Context,
        theme: Int = 0,
        cancelable: Boolean = true,
        title: CharSequence?,
        action: () -> Unit = {}
): AlertDialog? {
    return try {
        AlertDialog.Builder(context, theme)
                .setTitle(title)
                .setMessage(this)
                .positive(android.R.string.ok, action)
                .setCancelable(cancelable)
                .show()
    } catch (e: Exception) {
        elog(e, javaClass.simpleName ?: "Unknown")
        null
    }
}

infix fun String.alertDialogFinish(
        context: Activity
): AlertDialog? = alertDialogFinish(context, 0)

fun String.alertDialogFinish(
        context: Activity,
        theme: Int = 0
): AlertDialog? {
    return try {
        AlertDialog.Builder(context, theme)
                .setMessage(this)
                .positive(android.R.string.ok) { context.finish() }
                .setCancelable(false)
                .show()
    } catch (e: Exception) {
        elog(e, javaClass.simpleName ?: "Unknown")
        null
    }
}

fun String.alertDialogTitle(
    context: Context,
    @StringRes title: Int,
    theme: Int = 0,
    cancelable: Boolean = true,
    action: () -> Unit = {}
): AlertDialog? {
    return try {
        AlertDialog.Builder(context, theme)
            .setTitle(title)
            .setMessage(this)
            .positive(android.R.string.ok, action)
            .setCancelable(cancelable)
            .show()
    } catch (e: Exception) {
        elog(e, javaClass.simpleName ?: "Unknown")
        null
    }
}

fun String.alertDialogBinding(
    viewBinding: ViewBinding,
    theme: Int = 0,
    cancelable: Boolean = true,
    action: () -> Unit = {}
): AlertDialog? {
    return try {
        AlertDialog.Builder(viewBinding.context, theme)
            .setMessage(this)
            .positive(android.R.string.ok, action)
            .setCancelable(cancelable)
            .show()
    } catch (e: Exception) {
        elog(e, javaClass.simpleName ?: "Unknown")
        null
    }
}

/**
 * @param viewBinding ViewBinding
 * @param theme Tema para el dialog
 * @param cancelable Permite cancelar al tocar fuera del dialog
 * @param title titulo del dialog
 * @param action bloque de código para ejecutar al presionar el botón
 */
fun String.alertDialog(
    viewBinding: ViewBinding,
    theme: Int = 0,
    cancelable: Boolean = true,
    title: Int = 0,
    action: () -> Unit = {}
): AlertDialog? {
    return try {
        AlertDialog.Builder(viewBinding.context, theme).apply {
            if (title != 0) {
                setTitle(title)
            }
        }
            .setMessage(this)
            .positive(android.R.string.ok, action)
            .setCancelable(cancelable)
            .show()
    } catch (e: Exception) {
        elog(e, javaClass.simpleName ?: "Unknown")
        null
    }
}

fun String.alertDialog(
        context: Context,
        title: String? = null,
        theme: Int = 0,
        cancelable: Boolean = true,
        action: () -> Unit = {}
): AlertDialog? {
    return try {
        AlertDialog.Builder(context, theme)
            .setTitle(title)
            .setMessage(this)
            .positive(android.R.string.ok, action)
            .setCancelable(cancelable)
            .show()
    } catch (e: Exception) {
        elog(e, javaClass.simpleName ?: "Unknown")
        null
    }
}


/**
 * A part of a TextView's text that runs action when tapped (see makeClickable)
 */
class TextViewLink(val text: String, val action: () -> Unit)

fun TextView.makeClickable(vararg links: TextViewLink) {
    val text = string
    val spannableString = SpannableString(text)
    links.forEach { link ->
        try {
            spannableString.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        link.action()
                    }
                },
                text.indexOf(link.text),
                text.indexOf(link.text) + link.text.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: Exception) {
            elog(e, tag = "TextExtensions")
        }
    }
    setText(spannableString)
    movementMethod = LinkMovementMethod.getInstance()
}

fun String.getHex(): String {
    val sb = StringBuilder()
    for (c in toCharArray()) {
        sb.append(Integer.toHexString(c.code))
    }
    return sb.toString()
}

fun String?.or(other: String) = if (this.isNullOrEmpty()) other else this

fun String.isHigherVersion(oldVersion: String): Boolean {
    // Dashes become dots and every other non-digit is removed, so "1.2.0-beta3" is compared as
    // 1.2.0.3.
    val oldVersionSplit = oldVersion.toNumbers().split(".")
    val appVersionSplit = toNumbers().split(".")
    val minSize = if (oldVersionSplit.size < appVersionSplit.size) oldVersionSplit.size else appVersionSplit.size
    // Only the shared leading components are compared; the first differing one decides, and a
    // component that cannot be parsed as an integer is skipped.
    for (i in 0 until minSize) {
        try {
            if (appVersionSplit[i].toInt() > oldVersionSplit[i].toInt()) {
                return true
            }
            if (appVersionSplit[i].toInt() < oldVersionSplit[i].toInt()) {
                return false
            }
        } catch (e: Exception) {
            val error = "Error: ${e.localizedMessage}"
            println(error)
            e.printStackTrace()
        }
    }

    // When all shared components are equal, the alpha and beta markers are consulted before the
    // length decides.
    if (oldVersionSplit.size > appVersionSplit.size) {
        if (oldVersion.contains("alpha") || oldVersion.contains("beta")) {
            if (!contains("alpha") && !contains("beta")) {
                return true
            }
        }
    } else if (oldVersionSplit.size < appVersionSplit.size) {
        if (contains("alpha") || contains("beta")) {
            if (!oldVersion.contains("alpha") && !oldVersion.contains("beta")) {
                return false
            }
        }
    }
    // With equal shared components, the version with more components counts as higher; equal
    // versions give false.
    return appVersionSplit.size > oldVersionSplit.size
}

private fun String.toNumbers(): String {
    return replace("-", ".").replace("[^\\d.]".toRegex(), "")
}

fun Context.getTextFromRaw(@RawRes id: Int): String {
    return try {
        StringBuilder().apply {
            BufferedReader(InputStreamReader(resources.openRawResource(id)))
                .readLines().forEach {
                    // Lines are joined with "\n" and no trailing newline is added.
                    if (isNotEmpty()) {
                        append('\n')
                    }
                    append(it)
                }
        }.toString()
    } catch (e: Exception) {
        elog(e, tag = javaClass.simpleName ?: "Unknown")
        ""
    }
}

fun Context.getTextFromRaw(id: String): String {
    return try {
        // An unknown name falls back to id 0, whose lookup fails and returns an empty string.
        val resourceId = getResourceIdFromName(id, "raw") ?: 0
        getTextFromRaw(resourceId)
    } catch (e: Exception) {
        elog(e, tag = javaClass.simpleName ?: "Unknown")
        ""
    }
}

fun String?.containsAny(vararg text: String): Boolean {
    if (this == null) return false

    return text.any { contains(it) }
}

fun String?.nullIfEmpty(): String? {
    return if (this.isNullOrEmpty()) null else this
}

fun List<*>.toCsvLine(divider: String = ","): String {
    return StringBuilder().apply {
        this@toCsvLine.forEachIndexed { index, any ->
            if (index > 0) append(divider)
            // Only strings are quoted with inner quotes backslash-escaped; null items become empty
            // fields.
            if (any is String) {
                append(any.getEscaped())
            } else {
                append(any?.toString() ?: "")
            }
        }
    }.toString()
}

fun String?.getEscaped(): String? {
    return if (this == null) {
        null
    } else {
        "\"${this.replace("\"", "\\\"")}\""
    }
}

fun EditText.onFocusGained(autoRemoveFocus: Boolean = true, onFocused: () -> Unit) {
    onFocusChangeListener = View.OnFocusChangeListener { _, focused ->
        if (focused) {
            onFocused()
            // Focus is cleared right after the callback, so the field does not keep focus and the
            // next tap fires the callback again.
            if (autoRemoveFocus) clearFocus()
        }
    }
}
