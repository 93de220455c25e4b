/*
 * An empty ViewModel for the language screen that holds no state or behavior.
 */
package com.jalrezo.jdaaslive.ui.language

import androidx.lifecycle.ViewModel

class LanguageViewModel : ViewModel() {

}
