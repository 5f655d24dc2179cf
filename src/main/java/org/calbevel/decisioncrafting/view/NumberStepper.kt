/*
 * Provides a bounded integer picker. The plus and minus buttons step number, and its setter clamps
 * the value into min..max, refreshes the label and updates which buttons are enabled. Each click
 * goes through that setter, then passes the clamped value to the optional listener. The
 * attribute-set constructor can also set max, min, number and showMax from XML.
 */
package org.calbevel.decisioncrafting.view

import android.content.Context
import android.support.design.widget.FloatingActionButton
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import org.calbevel.decisioncrafting.R

class NumberStepper : LinearLayout {

    @BindView(R.id.plus_button) lateinit var plusButton: FloatingActionButton
    @BindView(R.id.minus_button) lateinit var minusButton: FloatingActionButton
    @BindView(R.id.number_text_view) lateinit var numberTextView: TextView

    /**
     * This initial value is written straight to the backing field without running the setter, so
     * the label stays blank until number is first assigned.
     */
    var number = 4
        set(value) {
            // Clamp example: with min 0 and max 9, assigning 12 stores 9 and shows "9/9", or just
            // "9" when showMax is false.
            field = Math.max(min, Math.min(value, max))
            if (showMax) numberTextView.text = "$field/$max"
            else numberTextView.text = "$field"
            updateButtons()
        }

    /**
     * Changing max or min only refreshes the buttons; number is not clamped again until it is next
     * set.
     */
    var max = 9
        set(value) {
            field = value
            updateButtons()
        }
    var min = 0
        set(value) {
            field = value
            updateButtons()
        }

    var numberStepperListener: OnNumberChangedListener? = null
    var showMax: Boolean = true

    interface OnNumberChangedListener {
        fun onNumberChanged(number: Int)
    }

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initView(context)

        val attributes = context.obtainStyledAttributes(attributeSet, R.styleable.NumberStepper)

        // Only attributes actually given in XML are visited, so any unset one keeps its field
        // default (max 9, min 0, number 4).
        for (i in 0 until attributes.indexCount) {
            val index = attributes.getIndex(i)
            // attribute indices: 0 max, 1 min, 2 number, 3 show max
            when (index) {
                0 -> max = attributes.getInteger(index, 10)
                1 -> min = attributes.getInteger(index, 1)
                2 -> number = attributes.getInteger(index, 5)
                3 -> showMax = attributes.getBoolean(index, true)
            }
        }

        attributes.recycle()
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle) {
        initView(context)
    }

    private fun resetNumberText() {
        numberTextView.text = ""
    }

    private fun initView(context: Context) {
        val inflator = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflator.inflate(R.layout.number_stepper, this)
        ButterKnife.bind(this)
        // Called by hand so the click listeners are attached right after binding; it must follow
        // bind because it reads the button fields.
        onFinishInflate()
        resetNumberText()
    }

    private fun updateButtons() {
        // Example: with min 0, max 9 and number 9, plus is disabled and minus enabled; when both
        // checks hold, the max check wins.
        if (number >= max) {
            plusButton.isEnabled = false
            minusButton.isEnabled = true
        } else if (number <= min) {
            minusButton.isEnabled = false
            plusButton.isEnabled = true
        } else {
            minusButton.isEnabled = true
            plusButton.isEnabled = true
        }
    }

    override fun onFinishInflate() {
        minusButton.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                number--
                updateButtons()
                numberStepperListener?.onNumberChanged(number)
            }
        })
        plusButton.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                number++
                updateButtons()
                numberStepperListener?.onNumberChanged(number)
            }
        })
        updateButtons()
        super.onFinishInflate()
    }

}
