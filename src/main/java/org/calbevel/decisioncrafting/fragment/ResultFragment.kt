/*
 * Shows the outcome of one decision by ranking its options through OptionScorer, naming the winner
 * or the tied winners, and drawing a donut chart of their points. A second share view gets the
 * same chart without animation, plus a table of ratings for the top three ranked options. The
 * decision is loaded in onCreate from the activity intent, and both chart builders run from a
 * view.post in onViewCreated so that measured widths are available. The share button renders the
 * share view to a PNG on a worker thread and passes its URI to ShareIntentRunnable, while the mail
 * button exports HTML or CSV and opens a chooser. chartAnimationDidRun is kept in the saved state,
 * so the chart animates only once across recreation.
 */
package org.calbevel.decisioncrafting.fragment

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AlertDialog
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.BindView

import com.github.jorgecastilloprz.FABProgressCircle
import com.hookedonplay.decoviewlib.DecoView
import com.hookedonplay.decoviewlib.charts.EdgeDetail
import com.hookedonplay.decoviewlib.charts.SeriesItem
import com.hookedonplay.decoviewlib.charts.SeriesLabel
import com.lb.auto_fit_textview.AutoResizeTextView

import io.realm.Realm

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.NumberFormat

import org.calbevel.decisioncrafting.R
import org.calbevel.decisioncrafting.activity.IntroActivity
import org.calbevel.decisioncrafting.backup.OptionScorer
import org.calbevel.decisioncrafting.backup.exportCsv
import org.calbevel.decisioncrafting.backup.exportHtml
import org.calbevel.decisioncrafting.backup.getShareDirectory
import org.calbevel.decisioncrafting.fragment.base.RealmFragment
import org.calbevel.decisioncrafting.model.Decision
import org.calbevel.decisioncrafting.model.Rating
import org.calbevel.decisioncrafting.sanitizeFileName
import org.calbevel.decisioncrafting.util.IntentUtils

/**
 * [Fragment] containing the decision result.
 * Displays a donut chart with the calculated options' weights.
 * Allows exporting of the resulting evaluation data via Mail in HTML or CSV format,
 * and sharing a screenshot rendering to other apps through the Share dialog.
 */
class ResultFragment: RealmFragment() {

    /**
     * Set only in onCreate from the intent's decisionId. The hosting activity's intent must carry
     * the id of an existing Decision, or any later use of this property throws.
     */
    private lateinit var decision: Decision

    /**
     * Set by the first segment's animation listener, saved in onSaveInstanceState and restored in
     * onViewCreated. When true, the chart events use zero duration, so a recreated view shows the
     * final chart at once.
     */
    private var chartAnimationDidRun = false

    /**
     * Builds one table cell. Zero width with layout weight 1 gives every cell in a row an equal
     * share of the row's width, and two lines with an end ellipsis keep long titles from growing
     * the row.
     */
    private fun createValueCell(context: Context): TextView {
        val textView = TextView(context)
        textView.layoutParams = LinearLayout.LayoutParams(0, MATCH_PARENT, 1f)
        textView.gravity = Gravity.CENTER
        textView.setLines(2)
        textView.setPadding(4,4,4,4)
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.setBackgroundColor(ContextCompat.getColor(context, R.color.primary_light));
        return textView
    }

    /**
     * Reuses the value-cell layout and changes only typeface and colours, so header and value
     * columns keep the same widths.
     */
    private fun createHeaderCell(context: Context): TextView {
        val textView = createValueCell(context)
        textView.setTypeface(null, Typeface.BOLD)
        textView.setTextColor(ContextCompat.getColor(context, R.color.windowBackground));
        textView.setBackgroundColor(ContextCompat.getColor(context, R.color.primary));
        return textView
    }

    /**
     * Empties the three labels in onViewCreated, so no earlier text shows before the posted chart
     * code sets the result.
     */
    private fun clearWinnerTexts() {
        winnerTextView.text = ""
        shareWinnerTextView.text = ""
        hintTextView.text = ""
    }

    /**
     * Sets the winner texts for one of three cases, then adds one donut segment per ranked option
     * to arcView. For example, points 4, 4 and 1 give two winners and take the even-result branch.
     */
    private fun populateResultChart() {
        val results = OptionScorer.rankOptions(realm, decision)
        // max() returns null for an empty list, so having no options counts as a maximum of 0 and
        // takes the no-rating branch.
        val maxScore = results.map { it.points }.max() ?: 0L
        val winners = results.filter { it.points == maxScore }
        // Zero points means nothing was rated, so the chart and the info button are hidden and the
        // help button is shown instead. The share and mail buttons are not made visible on this
        // path.
        if (maxScore == 0L) {
            introductionTextView.visibility = View.INVISIBLE
            winnerTextView.text = getString(R.string.oops) + "…"
            hintTextView.text = getString(R.string.hint_no_rating)
            arcView.visibility = View.INVISIBLE
            helpButton.visibility = View.VISIBLE
            infoButton.visibility = View.INVISIBLE
        } else if (winners.size == 1) {
            // single winner
            hintTextView.visibility = View.GONE
            val winner = winners[0]
            winnerTextView.text = winner.option.title
        } else if (winners.size > 1) {
            // several winners (options with equal points)
            introductionTextView.text = getString(R.string.introduction_even_decision_result_fragment, winners.size)
            hintTextView.text = getString(R.string.hint_even_result)
            var winnerTitles = ""
            for (winner in winners) {
                val option = winner.option
                // Joins the tied titles with commas, e.g. Bus, Car. The first title is added
                // without a separator because the string is still empty at that point.
                winnerTitles += (if(winnerTitles.isEmpty()) option.title else ", " + option.title)
            }
            winnerTextView.text = winnerTitles
        }

        if (maxScore > 0) {
            // maxScore > 0: there were ratings
            if (results.isNotEmpty()) {
                shareButton.visibility = View.VISIBLE
                mailButton.visibility = View.VISIBLE
                // The total of all points is the upper end of every segment's range, so the full
                // ring stands for this sum.
                var sumPoints = 0
                for (result in results) {
                    sumPoints += result.points.toInt()
                }
                var series = ArrayList<Int>()
                var segments = ArrayList<SeriesItem>()
                // we don't fill (and hence do not measure) horizontal space
                // of [winnerPointsTextView].
                // hence, the usable (amount of) width is:
                val widthSegment = (resultView.width - winnerPointsTextView.width*1.15) / 2

                // now iterate over the sorted results,
                // creating segments in the series:
                for ((index, result) in results.withIndex()) {
                    // add segment, one per option
                    val style = result.option.color
                    // Derives an edge colour by cutting the HSV value to 80%, e.g. 1.0 becomes
                    // 0.8, with hue and saturation unchanged. This colour is drawn on the
                    // segment's inner edge.
                    val hsv = FloatArray(3)
                    Color.colorToHSV(style, hsv)
                    // darken the color a bit
                    hsv[2] *= 0.8f
                    val altColor = Color.HSVToColor(hsv)

                    // limit length of the option title displayed in the chart:
                    var txtShort = result.option.title
                    // followed by the points for that option:
                    var pointsShort = " - " + result.points

                    // The fit test measures with hintTextView's paint, so it depends on that
                    // view's text size and typeface.
                    val paint = hintTextView.paint
                    var bounds = paint.measureText(txtShort + pointsShort)

                    var didLimitText = false
                    // Drops one character at a time and re-measures with an ellipsis until the
                    // label fits in widthSegment or the title is empty. An empty title ends the
                    // loop even when the points alone are wider.
                    while (bounds > widthSegment && txtShort.isNotEmpty()) {
                        txtShort = txtShort.substring(0, txtShort.length - 1)
                        bounds = paint.measureText(txtShort + "…" + pointsShort)
                        didLimitText = true
                    }
                    // append an ellipsis only if at least 3 characters remain;
                    // else show the bare points after the shortened title
                    if (didLimitText && txtShort.length >= 3) {
                        txtShort += "…"
                    } else if (didLimitText) {
                        // With fewer than 3 characters left, the " - " separator is dropped as
                        // well, e.g. title Ab and 7 points give the label Ab7.
                        pointsShort = result.points.toString()
                    }

                    // Doubles every percent sign so that the chart library does not read a literal
                    // % in the title as a format specifier.
                    var txtFinal = (txtShort + pointsShort).replace("%", "%%", true)

                    // Each segment ranges from 0 to the total points, starts at 0 and stays hidden
                    // until its event moves it. coerceAtLeast(1) keeps the range non-empty.
                    val seriesItem = SeriesItem.Builder(style)
                    .setChartStyle(SeriesItem.ChartStyle.STYLE_DONUT)
                    .setRange(0f, sumPoints.coerceAtLeast(1).toFloat(), 0f)
                    .setSeriesLabel(SeriesLabel.Builder(txtFinal)
                        .setVisible(true)
                        .setColorBack(style)
                        .build())
                    .setInitialVisibility(false)
                    .setLineWidth(65f)
                    .setCapRounded(false)
                    .setDrawAsPoint(false)
                    .setSpinClockwise(true)
                    .addEdgeDetail(EdgeDetail(EdgeDetail.EdgeType.EDGE_INNER, altColor, 0.4f))
                    .setShowPointWhenEmpty(true)
                    .build()

                    // Only the first ranked segment's listener acts. Once its animation reaches
                    // the end and a later series index is reported, it fades in that option's
                    // points. The view check skips this when the fragment's view is already gone.
                    seriesItem.addArcSeriesItemListener(object: SeriesItem.SeriesItemListener{
                        override fun onSeriesItemDisplayProgress(currentPosition: Float) {
                        }

                        override fun onSeriesItemAnimationProgress(currentPosition: Float, currentSeriesIndex: Float) {
                            if(index == 0) {
                                // show the winner's points once its segment has been drawn:
                                if( currentPosition >= 1 && currentSeriesIndex > 0 && view != null) {
                                    winnerPointsTextView.text = result.points.toString()
                                    // fade in:
                                    val anim = android.view.animation.AlphaAnimation(0f, 1f)
                                    anim.duration = 200
                                    winnerPointsTextView.startAnimation(anim)
                                    // remember that the animation ran, so it is not
                                    // repeated when switching orientation
                                    chartAnimationDidRun = true
                                }
                            }
                        }
                    })
                    segments.add(seriesItem)
                    // addSeries returns the index that DecoView assigns to the series. Events must
                    // target that index, so the indices are kept in the same order as results.
                    series.add(arcView.addSeries(seriesItem))
                }
                // offset accumulates from the last result upward. With points 5, 3 and 2, the
                // segments move to 10, 5 and 2 on a range of 10, so the part of each arc not
                // covered by the segments drawn over it equals its own points.
                var offset = 0 // offset for aggregating segment sums
                // now reverse-iterate, so lower values come on top (and hide segments):
                val lineTime = if(chartAnimationDidRun) 0L else 2000L
                for (segmentIdx in series.size-1 downTo 0) {
                    // we need to determine, how much of the total
                    // steps the segment covers:
                    offset += results[segmentIdx].points.toInt()

                    val seriesIdx = series[segmentIdx]
                    arcView.addEvent(com.hookedonplay.decoviewlib.events.DecoEvent.Builder(offset.toFloat())
                            .setIndex(seriesIdx) // Assign the correct segment
                            .setDelay(0L)
                            .setDuration(lineTime)
                            .build())
                }
            }
        }
    }

    // view for redering imageToShare
    @BindView(R.id.share_view)
    lateinit var shareView: LinearLayout

    // table of ratings rendered in imageToShare
    @BindView(R.id.share_data_table)
    lateinit var shareDataTable: LinearLayout

    // Arc view rendered in imageToShare
    @BindView(R.id.share_dynamic_arc_view)
    lateinit var shareArcView: DecoView

    // TextView for "Decision Crafting" copyright message
    @BindView(R.id.share_disclaimer)
    lateinit var shareCopyrightTextView: TextView

    // TextView for displaying the winner inside shareView
    @BindView(R.id.share_winner_text_view)
    lateinit var shareWinnerTextView: AutoResizeTextView

    // TextView for displaying the points of the winner inside shareView
    @BindView(R.id.share_winner_points_text_view)
    lateinit var shareWinnerPointsTextView: AutoResizeTextView

    /**
     * Fills the share view with the same winner text and donut as the main chart, without
     * animation or listener, and adds a rating table. It returns early when the fragment has no
     * context, because every table cell needs one.
     */
    private fun populateShareView() {

        val context = context ?: return

        val results = OptionScorer.rankOptions(realm, decision)
        val maxScore = results.map { it.points }.max() ?: 0L
        val winners = results.filter { it.points == maxScore }
        // With no points the winner reads n/a and the arc is hidden, but the segment code below
        // still runs when the list is non-empty.
        if (maxScore == 0L) {
            shareWinnerTextView.text = "n/a"
            shareArcView.visibility = View.INVISIBLE
        } else if (winners.size == 1) {
            // single winner
            val winner = winners[0]
            shareWinnerTextView.text = winner.option.title
        } else if (winners.size > 1) {
            // several winners (options with equal points)
            var winnerTitles = ""
            for (winner in winners) {
                val option = winner.option
                winnerTitles += (if(winnerTitles.isEmpty()) option.title else ", " + option.title)
            }
            shareWinnerTextView.text = winnerTitles
        }

        shareCopyrightTextView.text = Html.fromHtml(
                getString(R.string.share_copyright,
                        getString(R.string.dc_app_name)))

        // share decision arc always has score graph (no zero checks)
        if (results.isNotEmpty()) {
            // Unlike the main chart, segments are built here even when all points are 0. In that
            // case the range is 0 to 1 and every event target is 0.
            var sumPoints = 0
            for (result in results) {
                sumPoints += result.points.toInt()
            }
            var series = ArrayList<Int>()
            var segments = ArrayList<SeriesItem>()
            // we don't fill (and hence do not measure) horizontal space
            // of [winnerPointsTextView].
            // hence, the usable (amount of) width is:
            val widthSegment = (resultView.width - winnerPointsTextView.width*1.15) / 2

            // now iterate over the sorted results,
            // creating segments in the series:
            for ((index, result) in results.withIndex()) {
                // add segment, one per option
                val style = result.option.color
                val hsv = FloatArray(3)
                Color.colorToHSV(style, hsv)
                // darken the color a bit
                hsv[2] *= 0.8f
                val altColor = Color.HSVToColor(hsv)

                // limit length of the option title displayed in the chart:
                var txtShort = result.option.title
                // followed by the points for that option:
                var pointsShort = " - " + result.points

                // Truncation uses the main screen's measured widths and hintTextView's paint, so
                // the share labels are cut the same way as on screen.
                val paint = hintTextView.paint
                var bounds = paint.measureText(txtShort + pointsShort)

                var didLimitText = false
                while (bounds > widthSegment && txtShort.isNotEmpty()) {
                    txtShort = txtShort.substring(0, txtShort.length - 1)
                    bounds = paint.measureText(txtShort + "…" + pointsShort)
                    didLimitText = true
                }
                // append an ellipsis only if at least 3 characters remain;
                // else show the bare points after the shortened title
                if(didLimitText && txtShort.length >= 3) {
                    txtShort += "…"
                } else if(didLimitText) {
                    pointsShort = result.points.toString()
                }
                var txtFinal = (txtShort + pointsShort).replace("%","%%",true)

                val seriesItem = SeriesItem.Builder(style)
                        .setChartStyle(SeriesItem.ChartStyle.STYLE_DONUT)
                        .setRange(0f, sumPoints.coerceAtLeast(1).toFloat(), 0f)
                        .setSeriesLabel(SeriesLabel.Builder(txtFinal)
                                .setVisible(true)
                                .setColorBack(style)
                                .build())
                        .setInitialVisibility(false)
                        .setLineWidth(65f)
                        .setCapRounded(false)
                        .setDrawAsPoint(false)
                        .setSpinClockwise(true)
                        .addEdgeDetail(EdgeDetail(EdgeDetail.EdgeType.EDGE_INNER, altColor, 0.4f))
                        .setShowPointWhenEmpty(true)
                        .build()
                // The first ranked result is treated as the winner. Its points are set directly
                // because this chart has no animation listener.
                if(index == 0) {
                    // show the winner's points:
                    shareWinnerPointsTextView.text = result.points.toInt().toString()
                }

                segments.add(seriesItem)
                series.add(shareArcView.addSeries(seriesItem))
            }
            var offset = 0 // offset for aggregating segment sums
            // now reverse-iterate, so lower values come on top (and hide segments):
            for (segmentIdx in series.size-1 downTo 0) {
                // we need to determine, how much of the total
                // steps the segment covers:
                offset += results[segmentIdx].points.toInt()

                val seriesIdx = series[segmentIdx]
                // Zero duration puts each segment in its final position at once, so the view is
                // complete whenever the share button captures it.
                shareArcView.addEvent(com.hookedonplay.decoviewlib.events.DecoEvent.Builder(offset.toFloat())
                        .setIndex(seriesIdx) // Assign the correct segment
                        .setDelay(0L)
                        .setDuration(0L)
                        .build())
            }
        }

        val dataTable = shareDataTable

        // remove previous contents:
        for (rowIdx in 0..dataTable.childCount) {
            // Always removes child 0 because the remaining children shift down after each removal.
            // The loop range is computed once, before any removal.
            val row = dataTable.getChildAt(0)
            dataTable.removeView(row)
        }

        // header row:
        run {
            // Header row: a criterion label followed by the titles of at most the first three
            // ranked options (indices 0 to 2), matching the value columns below.
            val row = LinearLayout(context)
            row.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            row.orientation = LinearLayout.HORIZONTAL
            val firstCell = createHeaderCell(context)
            firstCell.text = getString(R.string.criterion)
            row.addView(firstCell)
            for ((rowIdx, result) in results.withIndex()) {
                val option = result.option
                if (rowIdx <= 2) {
                    val cell = createHeaderCell(context)
                    cell.text = option.title
                    row.addView(cell)
                }
            }
            shareDataTable.addView(row)
        }

        // Rounds to whole numbers for display, e.g. weight 2.6 prints as 3 and rating 4.2 prints
        // as 4, using the locale's grouping.
        val nf = NumberFormat.getInstance()
        nf.maximumFractionDigits = 0 // whole numbers only
        // Both sorts are stable, so sorting by name and then by descending weight gives weight
        // order with equal weights in name order, e.g. Price 5, Comfort 3, Speed 3.
        for (criterion in decision.criteria.sortedWith(NameComparator()).sortedWith(ScoreComparator())) {
            val row = LinearLayout(context)
            row.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            row.orientation = LinearLayout.HORIZONTAL
            val firstCell = createHeaderCell(context)
            // The criterion cell shows the title and the rounded weight, e.g. Price (5), on the
            // darker primary colour.
            firstCell.text = criterion.title + " (" + nf.format(criterion.weight)+")"
            firstCell.setBackgroundColor(ContextCompat.getColor(context, R.color.primary_dark));
            row.addView(firstCell)
            for ((rowIdx, result) in results.withIndex()) {
                val option = result.option
                if (rowIdx <= 2) {
                    // Looks up the rating for this decision, option and criterion by their ids. A
                    // missing rating prints as 0.
                    val query = realm.where(Rating::class.java)
                    val rating = query.equalTo("decision.id", decision.id)
                            .equalTo("option.id", option.id)
                            .equalTo("criteria.id", criterion.id)
                            .findFirst() as Rating?
                    val value = rating?.value ?: 0.0
                    val cell = createValueCell(context)
                    cell.text = nf.format(value)
                    cell.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
                    cell.textSize = 18f
                    row.addView(cell)
                }
            }
            shareDataTable.addView(row)
        }

        // result row:
        run {
            // Result row: an empty transparent cell under the criterion column, then each shown
            // option's total points in large text.
            val row = LinearLayout(context)
            row.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            row.orientation = LinearLayout.HORIZONTAL
            val firstCell = createHeaderCell(context)
            firstCell.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            row.addView(firstCell)
            for ((rowIdx, result) in results.withIndex()) {
                val value = result.points
                if (rowIdx <= 2) {
                    val cell = createHeaderCell(context)
                    cell.textSize = 24f
                    cell.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                    cell.setTextColor(ContextCompat.getColor(context, R.color.primary_dark));
                    cell.text = nf.format(value)
                    row.addView(cell)
                }
            }
            shareDataTable.addView(row)
        }
    }

    @BindView(R.id.fabProgressCircle)
    lateinit var fabProgressCircle: FABProgressCircle

    @BindView(R.id.result_view)
    lateinit var resultView: LinearLayout

    @BindView(R.id.introduction_text_view)
    lateinit var introductionTextView: AutoResizeTextView

    @BindView(R.id.winner_text_view)
    lateinit var winnerTextView: AutoResizeTextView

    @BindView(R.id.winner_points_text_view)
    lateinit var winnerPointsTextView: AutoResizeTextView

    @BindView(R.id.hint_text_view)
    lateinit var hintTextView: TextView

    @BindView(R.id.back_button)
    lateinit var backButton: ImageButton

    @BindView(R.id.share_button)
    lateinit var shareButton: FloatingActionButton

    @BindView(R.id.mail_button)
    lateinit var mailButton: FloatingActionButton

    @BindView(R.id.help_button)
    lateinit var helpButton: FloatingActionButton

    @BindView(R.id.info_button)
    lateinit var infoButton: ImageButton

    @BindView(R.id.dynamic_arc_view)
    lateinit var arcView: DecoView

    /**
     * Loads the decision named by decisionId in the activity's intent through the fragment's
     * realm. findFirst must return a row, because its result is cast to a non-null Decision.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = getActivity()
        activity?.getIntent()?.let {
            val decisionId = it.getStringExtra("decisionId")
            decisionId?.let {
                decision = realm.where(Decision::class.java)
                        .equalTo("id", decisionId)
                        .findFirst() as Decision
            }
        }
    }

    /**
     * Only inflates the layout. Listeners and charts are set up in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_result, container, false)
    }

    // store whether chart animation has run, so we might skip it if we rotate:
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("resultChartAnimationDidRun", chartAnimationDidRun)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        savedInstanceState?.let {
            // Restores the flag before the chart is posted, so a recreated view skips the 2-second
            // animation.
            chartAnimationDidRun = it.getBoolean("resultChartAnimationDidRun", false);
        }
        clearWinnerTexts()
        backButton.setOnClickListener {
            val activity = getActivity()
            if(activity != null) {
                activity.onBackPressed()
            }
        }
        shareButton.setOnClickListener {
            // Disables the button and shows progress until the worker thread's finally block posts
            // the reset back to the UI thread.
            shareButton.isEnabled = false
            fabProgressCircle.show()

            // render view to bitmap on the UI thread, which owns the view;
            // query Realm decision and write the image in separate thread
            // The bitmap has shareView's current size at 4 bytes per pixel, e.g. 1080 x
            // 1920 is about 8.3 MB; createBitmap throws IllegalArgumentException when
            // either size is 0.
            val bitmap = Bitmap.createBitmap(shareView.width, shareView.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // Lays out shareView at its current bounds before drawing, so it is drawn into the
            // bitmap at its present size.
            shareView.layout(shareView.left, shareView.top, shareView.right, shareView.bottom)
            shareView.draw(canvas)
            // Only the id crosses to the worker thread. Realm objects are confined to the thread
            // whose instance loaded them, so the thread opens its own instance and closes it after
            // reading the title.
            val decisionId = decision.id
            Thread(object: Runnable {
                override fun run() {
                    val realm = Realm.getDefaultInstance()
                    val decision = realm.where(Decision::class.java)
                        .equalTo("id", decisionId)
                        .findFirst() as Decision
                    val title = decision.title
                    realm.close()
                    val stream = ByteArrayOutputStream()
                    // PNG is lossless, so the quality argument 100 has no effect. The whole image
                    // is held in memory before it is written.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    val context = getContext()
                    if (context != null) {
                        val dir = getShareDirectory(context)
                        File(dir).mkdirs()
                        // The file name is derived from the decision title, so sharing the same
                        // decision again writes to the same file in the share directory.
                        val fileName = sanitizeFileName(title, "png")
                        val path = dir + File.separator + fileName
                        val file = File(path)
                        try {
                            if (file.exists() || file.createNewFile()) {
                                val bytes = stream.toByteArray()
                                file.writeBytes(bytes)
                                // The authority is the package name plus .share. It must match a
                                // declared FileProvider authority whose paths cover the share
                                // directory, or getUriForFile throws IllegalArgumentException.
                                val uri = FileProvider.getUriForFile(
                                        context,
                                        context.getPackageName() + ".share",
                                        file)


                                val activity = getActivity();
                                if(activity != null) {
                                    // ShareIntentRunnable starts the chooser on the UI thread,
                                    // because starting activities belongs there.
                                    activity.runOnUiThread(
                                            ShareIntentRunnable(uri, context)
                                    )
                                }
                            }
                        } catch (e: IOException) {
                            // An IOException from creating or writing the file is shown as a toast
                            // with its message, posted to the UI thread.
                            e.printStackTrace()
                            val activity = getActivity();
                            if(activity != null) {
                                activity.runOnUiThread(ShareErrorToastRunnable(context, e))
                            }
                        } finally {
                            // Runs after both success and IOException: it posts the button reset
                            // and closes the stream.
                            val activity = getActivity();
                            if(activity != null) {
                                activity.runOnUiThread(object: Runnable {
                                    override fun run() {
                                        // restore buttons:
                                        fabProgressCircle.hide()
                                        shareButton.isEnabled = true
                                    }
                                })
                            }
                            stream.close()
                        }
                    }
                }
            }).start()
        }
        mailButton.setOnClickListener {
            val activity = getActivity();
            if(activity != null) {
                // Shows a list of export formats. The chosen index selects HTML (0) or CSV (1),
                // following the order of R.array.export_options.
                val builder : AlertDialog.Builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.export_alert_title)
                        .setItems(R.array.export_options, DialogInterface.OnClickListener { _, which ->
                            var content = ""
                            var rowIdx = 0
                            // Builds a summary with one line per ranked option in the form title:
                            // points. It is later placed in the mail body as HTML-converted text.
                            for (result in OptionScorer.rankOptions(realm, decision)) {
                                val option = result.option
                                val value = result.points
                                content += "${option.title}: ${value}<br>"
                                rowIdx++
                            }
                            var attachmentFile: File? = null
                            val context = getContext()
                            if (context != null) {
                                if (which == 0) {
                                    // HTML export
                                    attachmentFile = exportHtml(context, realm, decision)
                                } else if (which == 1) {
                                    attachmentFile = exportCsv(context, realm, decision)
                                }
                                // Starts as ACTION_SEND with a mailto URI. The type and data are
                                // replaced below when an attachment exists.
                                val shareIntent = Intent(Intent.ACTION_SEND, Uri.fromParts(
                                        "mailto", "", null))
                                shareIntent.type="text/html"
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                                        getString(R.string.share_mail_subject, decision.title))
                                // The chooser opens only if an export file was produced. The read
                                // grant lets the receiving app open the attachment URI.
                                attachmentFile?.let {
                                    val uri = FileProvider.getUriForFile(context, context.getPackageName() + ".share", it)
                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    val contentResolver = context.getContentResolver()
                                    shareIntent.setDataAndType(uri, contentResolver.getType(uri))
                                    shareIntent.setType("message/rfc822")
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content))
                                    IntentUtils.startChooser(shareIntent, context)
                                }
                            }
                        })
                val dialog = builder.create()
                dialog.show()
            }
        }
        helpButton.setOnClickListener {
            // Opens IntroActivity with onlyResultSlide set to true.
            startActivity(Intent(getActivity(), IntroActivity::class.java).putExtra("onlyResultSlide", true))
        }
        infoButton.setOnClickListener {
            val context = getContext()
            if(context != null) {
                val builder: AlertDialog.Builder = AlertDialog.Builder(context)
                // Explains how the result is calculated. The neutral button uses a shared no-op
                // listener, so pressing it only closes the dialog.
                builder.setTitle(getString(R.string.hint))
                        .setMessage(R.string.result_calculation_hint)
                        .setNeutralButton(getString(R.string.ok), NoOpClickListener.instance)
                val dialog = builder.create()
                dialog.show()
            }
        }
        // Posting defers both builders until after layout, when resultView and
        // winnerPointsTextView have the measured widths that label truncation needs. The result
        // chart is built first.
        view.post {
            populateResultChart()
            populateShareView()
        }
    }

}
