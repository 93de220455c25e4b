/*
 * Empty ViewModel subclass that holds no state and defines no behaviour.
 */
package com.jalrezo.jdaaslive.ui.game

import androidx.lifecycle.ViewModel

class GameViewModel : ViewModel() {

}
