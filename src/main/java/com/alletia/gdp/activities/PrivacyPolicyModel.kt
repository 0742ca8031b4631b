/*
 * Declares an empty ViewModel with no state or behavior of its own.
 */
package com.alletia.gdp.activities

import androidx.lifecycle.ViewModel

class PrivacyPolicyModel : ViewModel()
