package com.alletia.tools

/**
 * Tells whether the biometric service call is for registration or for authentication.
 */
enum class BiometricAuthType {
    BIOMETRIC_REGISTER, //Indica que el servicio se autenticara para registrar.
    BIOMETRIC_AUTH, //Indica que el servicio se autenticara para autenticacion.
}
