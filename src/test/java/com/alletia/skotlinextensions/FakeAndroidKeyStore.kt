/*
 * Gives the JCA an "AndroidKeyStore" provider, so code that asks for that key store and for AES
 * keys works under Robolectric. The provider's two services create a Store and a Generator that
 * share the object's keys map. Generator puts each new key under the alias from its
 * KeyGenParameterSpec, and Store reads, lists and deletes keys by alias. install must run before
 * the first KeyStore or KeyGenerator lookup.
 */
package com.alletia.skotlinextensions

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/** The device's key store ("AndroidKeyStore"), which Robolectric lacks: AES keys are generated into memory by alias. */
object FakeAndroidKeyStore {
	/**
	 * Shared by every Store and Generator instance, and kept for as long as this object lives.
	 */
	private val keys = mutableMapOf<String, Key>()

	fun install() {
		// Adding the provider only when none of that name exists keeps repeated calls from @Before
		// from registering it twice.
		if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(provider)
	}

	private val provider = object : Provider("AndroidKeyStore", "1.0", "in-memory key store for tests") {
		init {
			putService(object : Service(this, "KeyStore", "AndroidKeyStore", Store::class.java.name, null, null) {
				override fun newInstance(constructorParameter: Any?): Any = Store()
			})
			putService(object : Service(this, "KeyGenerator", "AES", Generator::class.java.name, null, null) {
				override fun newInstance(constructorParameter: Any?): Any = Generator()
			})
		}
	}

	/**
	 * Only secret-key entries are kept: certificate queries return null or false, and certificate
	 * entries throw.
	 */
	class Store : KeyStoreSpi() {
		override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
		override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
		override fun engineGetCertificate(alias: String?): Certificate? = null
		override fun engineGetCreationDate(alias: String?): Date? = null
		override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { keys[alias] = key }
		override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
		override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) = throw UnsupportedOperationException()
		override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
		override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
		override fun engineContainsAlias(alias: String) = alias in keys
		override fun engineSize() = keys.size
		override fun engineIsKeyEntry(alias: String) = alias in keys
		override fun engineIsCertificateEntry(alias: String?) = false
		override fun engineGetCertificateAlias(cert: Certificate?): String? = null
		override fun engineStore(stream: OutputStream?, password: CharArray?) {}
		/**
		 * The empty load and store let KeyStore.load(null) succeed; nothing is persisted.
		 */
		override fun engineLoad(stream: InputStream?, password: CharArray?) {}
	}

	class Generator : KeyGeneratorSpi() {
		private var alias = ""
		override fun engineInit(random: SecureRandom?) {}
		override fun engineInit(keysize: Int, random: SecureRandom?) {}
		override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
			// The cast holds only for a KeyGenParameterSpec; the alias it names is where the next
			// key is stored.
			alias = (params as KeyGenParameterSpec).keystoreAlias
		}
		override fun engineGenerateKey(): SecretKey =
			SecretKeySpec(ByteArray(16).also { SecureRandom().nextBytes(it) }, "AES").also { keys[alias] = it }
	}
}
