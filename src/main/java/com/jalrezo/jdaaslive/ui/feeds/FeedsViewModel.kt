/*
 * Empty ViewModel subclass that holds no state and defines no behaviour.
 */
package com.jalrezo.jdaaslive.ui.feeds

import androidx.lifecycle.ViewModel

class FeedsViewModel : ViewModel() {

}
