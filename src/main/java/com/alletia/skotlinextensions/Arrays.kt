package com.alletia.skotlinextensions

import android.R
import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Random

/**
 * Check if the array is blank.
 */
fun <T> Array<T>?.isBlank(): Boolean {
    // Null counts as blank, so a null array and an empty array give the same result.
    return if (this == null) true else this.isEmpty()
}

/**
 * Check if the list is blank.
 */
fun <T> List<T>?.isBlank(): Boolean {
    return if (this == null) true else this.isEmpty()
}

/**
 * Check if there is some null values in the List.
 */
fun <T> List<T?>.anyNull(): Boolean {
    return this.any { it == null }
}

/**
 * Check if all values in the List are null.
 */
fun <T> List<T?>.allNull(): Boolean {
    return this.all { it == null }
}


/**
 * Use it to call Gson to get an array.
 * Example:
 * ```
 * val myString = """[ {"id": 1}, {"id": 2}, {"id": 3} ]"""
 * val myClass = gson.fromJson<ArrayList<Student>>(myString)
 * ```
 */
inline fun <reified T> Gson.fromJson(json: String): T = fromJson(json, object: TypeToken<T>(){}.type)

/**
 * Swap values of an array.
 */
fun <T> Array<T>.swap(i: Int, j: Int): Array<T> {
    val tmp = this[i]
    this[i] = this[j]
    this[j] = tmp
    return this
}

/**
 * Swap values of a MutableList.
 */
fun <T> MutableList<T>.swap(i: Int, j: Int): MutableList<T> {
    val tmp = this[i]
    this[i] = this[j]
    this[j] = tmp
    return this
}

/**
 * Get a random value from an array.
 */
fun <T> Array<T>.getRandom(generator: Random = Random()): T {
    // Throws when the array is empty, because nextInt requires a positive bound.
    return this[generator.nextInt(this.size)]
}

/**
 * Get a random value from a List.
 */
fun <T> List<T>.getRandom(generator: Random = Random()): T {
    return this[generator.nextInt(this.size)]
}

/**
 * Shuffle values of an array.
 */
fun <T> Array<T>.shuffle(generator: Random = Random()): Array<T> {
    // This is a Fisher–Yates shuffle that works from the end. For size 3, index 2 swaps with a
    // random index in 0..2, then index 1 swaps with one in 0..1. Arrays of size 0 or 1 are
    // returned unchanged.
    for (i in this.size downTo 2) {
        val j = generator.nextInt(i)
        this.swap(i - 1, j)
    }
    return this
}

/**
 * Shuffle values of a MutableList.
 */
fun <T> MutableList<T>.shuffle(generator: Random = Random()): MutableList<T> {
    for (i in this.size downTo 2) {
        val j = generator.nextInt(i)
        this.swap(i - 1, j)
    }
    return this
}

/**
 * Replaces the content of the list with the elements in otherList, or just clears it if otherList
 * is null. The order of the elements is determined by the specified collection's iterator.
 */
fun <T> MutableList<T>.replaceWith(otherList: Collection<T>?) {
    // The list is cleared first, so a null otherList leaves it empty.
    clear()
    otherList?.let { addAll(otherList) }
}

/**
 * Adds all previous elements if the array isn't null or empty.
 */
fun <T> MutableCollection<in T>.safeAddAll(elements: Array<T>?) =
    if (elements.isNullOrEmpty()) false else this.addAll(elements.asList())

/**
 * Adds all previous elements if the list isn't null or empty.
 */
fun <T> MutableCollection<in T>.safeAddAll(elements: List<T>?) =
    if (elements.isNullOrEmpty()) false else this.addAll(elements)

/**
 * Returns the number of elements matching the given pre-predicate.
 */
inline fun <T> Iterable<T>.count(predicate: (T) -> Boolean): Int {
    // This builds an intermediate list just to count the matches.
    return filter(predicate).count()
}

/**
 * Format a list to a comma separated String
 */
@Suppress("LoopWithTooManyJumpStatements")
fun <T> List<T>?.buildCommaSeparatedString(separator: String = ", "): String {
    return StringBuilder("").apply {
        // A null list yields an empty string. Each element's toString is capitalized before it is
        // appended, and there is no separator after the last element. For example, [a, b] gives
        // "A, B".
        this@buildCommaSeparatedString?.forEachIndexed { index, s ->
            append(s.toString().capitalizeFirst())
            if (index != this@buildCommaSeparatedString.lastIndex) append(separator)
        }
    }.toString()
}

/**
 * Creates a Spinner [SpinnerAdapter] with a [List].
 */
fun <T> List<T>.getSpinnerAdapter(
    context: Context,
    layout: Int = R.layout.simple_spinner_dropdown_item
): ArrayAdapter<T> =
    ArrayAdapter(context, layout, this)

/**
 * Creates a Spinner with a List as it's content.
 */
fun <T> List<T>.createSpinnerAdapter(
    context: Context,
    spinner: Spinner,
    layout: Int = R.layout.simple_spinner_dropdown_item,
    onItemSelected: (T?) -> Unit
) {
    spinner.adapter = getSpinnerAdapter(context, layout)
    spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
            // position indexes this list, which is the same list backing the adapter.
            onItemSelected(get(position))
        }

        override fun onNothingSelected(p0: AdapterView<*>?) {
            // The callback receives null when the selection is cleared.
            onItemSelected(null)
        }
    }
}

/**
 * Adds [item] to a [MutableList] if the [condition] is true.
 */
fun <T> MutableList<T>.addIf(item: T, condition: (T) -> Boolean) {
    if (condition(item)) this.add(item)
}

/**
 * Fill a [MutableList] with all the items fulfilling the [condition].
 */
fun <T> MutableList<T>.addFiltered(items: List<T>, condition: (T) -> Boolean) {
    items.forEach {
        addIf(it, condition)
    }
}

/**
 * Adds [item] to a [MutableList]  if it wasn't there before, or does nothing if the item was already on the list.
 */
fun <T> MutableList<T>.addIfMissing(item: T) {
    // The contains check is a linear scan, so adding n items costs O(n·size). Duplicates within
    // items are added only once.
    if (!this.contains(item)) this.add(item)
}

/**
 * Fill a [MutableList] with all the items that weren't there before, or does nothing if the item was
 * already on the list.
 */
fun <T> MutableList<T>.addIfMissing(items: List<T>) {
    items.forEach { addIfMissing(it) }
}

/**
 * Check if there is some null values in the Array.
 */
fun <T> Array<T?>.anyNull(): Boolean = this.any { it == null }

/**
 * Check if all values in the Array are null.
 */
fun <T> Array<T?>.allNull(): Boolean = this.all { it == null }
