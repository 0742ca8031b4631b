/*
 * Joins first and last name; trimming drops the space if either is empty.
 */
@file:JvmName("BaseProfileKt")

package com.alletia.gdp.model

val BaseProfile.fullName: String
    get() {
        return (this.firstName + " " + this.lastName).trim()
    }
