/*
 * Shows one decision's ratings in a paged RatingFragment and offers edit, delete and reset actions
 * on it. The decision id arrives as the decisionId extra in onCreate, and every action uses it.
 * Editing starts CreateDecisionActivity for a result and rebuilds the pager when that result is
 * OK. Deleting and resetting run Realm write transactions against the decision found by that id.
 * Back and home behave differently: back first steps the pager one page back and leaves the
 * activity only when there is no earlier page, while home finishes at once.
 */
package org.calbevel.decisioncrafting.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.Menu
import android.view.MenuItem
import io.realm.Realm
import org.calbevel.decisioncrafting.R
import org.calbevel.decisioncrafting.fragment.RatingFragment
import org.calbevel.decisioncrafting.model.Decision
import org.calbevel.decisioncrafting.model.deleteDecision
import org.calbevel.decisioncrafting.model.resetRatings

class RatingActivity : AppCompatActivity() {

    companion object

    /**
     * Looked up in onCreate; the edit result, delete, reset and back handlers all reach the pager
     * through it.
     */
    internal lateinit var fragment: RatingFragment
    /**
     * Read once in onCreate from the launching intent and reused by every menu action that needs
     * the decision.
     */
    private var decisionId: String? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 100 is the request code the edit action passes to startActivityForResult; any other
        // code, or a cancelled edit, leaves the pager as it is.
        if(requestCode == 100 && resultCode == Activity.RESULT_OK){
            // Reload the pager after the decision was edited
            fragment.setupPager()
        }
    }

    override fun onBackPressed() {
        // Attempt to go to previous page with backward navigation in pager
        if(!fragment.goToPreviousPage()){
            // Nothing to see here, call the default implementation
            super.onBackPressed()
            // Called after the default back handling, so the activity closes on this path even if
            // that handling does not finish it.
            finish()
        } // Otherwise we don't want to do anything here because the purpose of back was to go back in the pager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rating)
        fragment = supportFragmentManager.findFragmentById(R.id.fragment) as RatingFragment
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setTitle(R.string.title_activity_decision)
        supportActionBar?.setElevation(0F)
        val intent = intent
        if(intent != null)
            this.decisionId = intent.getStringExtra("decisionId")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_decision, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        when (item.itemId){
            R.id.action_delete -> {
                // setCancelable(false) stops back presses and outside taps from dismissing the
                // dialog, so it closes only through one of its two buttons.
                AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(getString(R.string.delete_confirmation))
                        .setPositiveButton(getString(R.string.delete), object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // Writes pending edits first; a page pausing after the delete could not save them.
                                fragment.refreshAllFragments()
                                // A Realm instance is opened for this one transaction and closed
                                // right after it, before finish().
                                val realm = Realm.getDefaultInstance()
                                realm.executeTransaction({
                                    // The cast to a non-null Decision requires that a decision
                                    // with this id exists when delete is confirmed.
                                    val decision = it.where(Decision::class.java).equalTo("id", decisionId).findFirst() as Decision
                                    // The lookup and the model's deleteDecision run inside the
                                    // same write transaction.
                                    decision.deleteDecision(it)
                                })
                                realm.close()
                                // Finishing returns to the previous screen once the decision is
                                // gone.
                                finish()
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // Do nothing
                            }
                        })
                        .create()
                        .show()
                return true
            }
            R.id.action_edit -> {
                val intent = Intent(this, CreateDecisionActivity::class.java)
                intent.putExtra("decisionId", decisionId)
                // The result comes back to onActivityResult with code 100, where an OK result
                // triggers setupPager.
                startActivityForResult(intent, 100)
                return true
            }
            R.id.action_reset_ratings -> {
                // Reset sits on the negative button and cancel on the neutral one, and only the
                // reset button changes data. This dialog stays cancelable, so back or an outside
                // tap dismisses it without changes.
                AlertDialog.Builder(this)
                        .setTitle(getString(R.string.reset_ratings_warning_title))
                        .setNegativeButton(getString(R.string.reset_ratings), object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                val realm = Realm.getDefaultInstance()
                                realm.executeTransaction({
                                    // Unlike delete, a missing decision is tolerated here, and the
                                    // transaction commits with no change.
                                    val decision = realm.where(Decision::class.java).equalTo("id", decisionId).findFirst() as Decision?
                                    if(decision != null){
                                        decision.resetRatings(realm)
                                    }
                                })
                                realm.close()
                                // The pager is rebuilt only after the transaction has committed
                                // and the instance is closed, so the pages show the reset values.
                                fragment.setupPager()
                            }
                        })
                        .setNeutralButton(getString(R.string.cancel), object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // Do nothing
                            }
                        })
                        .create()
                        .show()
                // show() does not wait for the user, so this runs as soon as the dialog appears,
                // before reset or cancel is chosen.
                fragment.refreshAllFragments()
                return true
            }
            android.R.id.home -> {
                // Home leaves at once, without stepping back through pager pages the way
                // onBackPressed does.
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

}
