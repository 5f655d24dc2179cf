/*
 * Hosts the decision list fragment and routes the user from it to other screens. A tapped row
 * opens RatingActivity for that decision's id, and a successful create result opens RatingActivity
 * for the id returned in the result. The settings menu item clears the fragment's decisions before
 * starting SettingsActivity, and the list is reloaded when settings reports RESULT_OK. Until
 * AppPreferences records the intro as completed, each creation of this activity also starts
 * IntroActivity with its skip button enabled.
 */
package org.calbevel.decisioncrafting.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import org.calbevel.decisioncrafting.AppPreferences
import org.calbevel.decisioncrafting.R
import org.calbevel.decisioncrafting.fragment.DecisionsFragment

class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * Request code that onActivityResult treats as a decision-creation result; other classes
         * can read it, but only this class can set it.
         */
        var createRequestCode = 102
            private set
        private var settingsRequestCode = 103
    }

    /**
     * Assigned in onCreate from the layout's fragment; because it is lateinit, reading it before
     * then throws.
     */
    internal lateinit var fragment: DecisionsFragment

    /**
     * position indexes the fragment's decision list; only the decision's id goes into the intent,
     * under the same decisionId key RatingActivity reads.
     */
    fun openRating(position: Int){
        val decision = fragment.getDecision(position)
        val intent = Intent(this, RatingActivity::class.java)
        intent.putExtra("decisionId", decision.id)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == createRequestCode)
        {
            if(resultCode == Activity.RESULT_OK){
                // Stays null when the result has no data or no decisionId extra, and then nothing
                // is opened.
                var decisionId:String? = null
                if (data != null) {
                    decisionId = data.getStringExtra("decisionId")
                }
                if (decisionId != null){
                    val ratingIntent = Intent(this, RatingActivity::class.java)
                    ratingIntent.putExtra("decisionId", decisionId)
                    startActivity(ratingIntent)
                }

            }
        }else if(requestCode == settingsRequestCode && resultCode == Activity.RESULT_OK){
            fragment.reloadDecisions()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportActionBar?.setHomeButtonEnabled(false)
        supportActionBar?.setTitle(R.string.my_decisions)

        fragment = supportFragmentManager.findFragmentById(R.id.fragment) as DecisionsFragment

        // The intro is started on top of this activity, which stays underneath it.
        if(!AppPreferences(this).isAppIntroCompleted){
            val intent = Intent(this, IntroActivity::class.java)
            intent.putExtra("skipButtonEnabled", true)
            startActivity(intent)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Handle action bar item clicks here.
        val id = item?.itemId

        //noinspection SimplifiableIfStatement
        if (id != null && id == R.id.action_settings) {
            // Paired with reloadDecisions, which onActivityResult calls only when settings
            // finishes with RESULT_OK.
            fragment.clearDecisions()
            startActivityForResult(Intent(this, SettingsActivity::class.java), settingsRequestCode)
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
