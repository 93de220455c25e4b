/*
 * Lets the user pick English or Hindi with radio buttons. The choice is stored as a portal ID
 * string in the app's private settings preferences, and the app then navigates to the feeds
 * destination. When the view is created, the stored ID is read and the matching button is
 * pre-checked. Each button's click listener writes its own ID with commit, which writes
 * synchronously, before navigating.
 */
package com.jalrezo.jdaaslive.ui.language

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.jalrezo.jdaaslive.R
import com.jalrezo.jdaaslive.utilities.Constants

class LanguageFragment : Fragment() {

    companion object {
        fun newInstance() = LanguageFragment()
    }

    private var viewModel: LanguageViewModel? = null

    //Global Variables
    private var prefs: SharedPreferences? = null

    //Output variables
    private lateinit var rdEnglish: RadioButton
    private lateinit var rdHindi: RadioButton
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_language, container, false)

        //Read Preferences value for Portal ID
        prefs = activity!!.getSharedPreferences(Constants.settingsTAG, Context.MODE_PRIVATE)
        // A missing key falls back to "0", which matches neither button, so nothing is
        // pre-checked; a stored value that is not a number makes toShort throw.
        var portalID: Short = prefs!!.getString(Constants.PORTALID, "0")!!.toShort()

        rdEnglish = root.findViewById(R.id.rdEnglish)
        rdHindi   = root.findViewById(R.id.rdHindi)

        //Check radion button appropriate to the current language selection
        if (portalID == 1.toShort()) {
            rdEnglish.isChecked = true
        } else if (portalID == 2.toShort()) {
            rdHindi.isChecked = true
        }

        //On Click save the language and navigate to feeds
        rdEnglish.setOnClickListener {
            val editor = prefs!!.edit()
            // portalID is captured by the lambda, so this assignment changes the local var
            // declared in onCreateView.
            portalID = 1
            editor.putString(Constants.PORTALID, portalID.toString())
            editor.commit()
            Navigation.findNavController(root).navigate(R.id.nav_feeds)
        }

        //On Click save the language and navigate to feeds
        rdHindi.setOnClickListener {
            val editor = prefs!!.edit()
            portalID = 2
            editor.putString(Constants.PORTALID, portalID.toString())
            editor.commit()
            Navigation.findNavController(root).navigate(R.id.nav_feeds)
        }

        return root
    }

}
