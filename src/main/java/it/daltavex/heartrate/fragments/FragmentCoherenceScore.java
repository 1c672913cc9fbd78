/*
 * Shows the latest coherence score as a white line filled with a white-to-black gradient on a
 * fixed 0–100 scale. Graph setup is postponed to the first global layout pass, and until then
 * mGraphScore is null, so the callbacks check it before redrawing. Each onNewSpectrum hands the
 * last value in the activity's queue_coherence_scores to a MyFakeSerie through setMax and then
 * redraws. Range ticks carry words from string resources instead of numbers.
 */
package it.daltavex.heartrate.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.androidplot.Plot;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYStepMode;

import it.daltavex.heartrate.R;
import it.daltavex.heartrate.activities.HeartRateActivity;
import it.daltavex.heartrate.data.MyFakeSerie;
import it.daltavex.heartrate.data.newDataInterface;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class FragmentCoherenceScore extends Fragment implements newDataInterface {
    private XYPlot mGraphScore;
    /**
     * Created with the fragment, so onNewSpectrum can update it even before the graph exists.
     */
    private MyFakeSerie myFakeSerie = new MyFakeSerie();

    private void initGraph(View view) {
        //get text size expressed in scale-independent pixels
        float textDimInPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());

        //setup graph
        mGraphScore = (XYPlot) view.findViewById(R.id.coherence_score);

        Paint lineFill = new Paint();
        lineFill.setAlpha(150);
        // The gradient spans from the top to the plot's height at setup time, which is why setup
        // waits for layout.
        lineFill.setShader(new LinearGradient(0, 0, 0, mGraphScore.getHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP));

        mGraphScore.getGraphWidget().getBackgroundPaint().setColor(Color.BLACK);
        mGraphScore.getGraphWidget().getGridBackgroundPaint().setColor(Color.BLACK);
        mGraphScore.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT);
        mGraphScore.getGraphWidget().getDomainLabelPaint().setColor(Color.TRANSPARENT);
        mGraphScore.getBackgroundPaint().setColor(Color.BLACK);
        // The scale stays at 0–100 whatever the series holds.
        mGraphScore.setRangeBoundaries(0, 100, BoundaryMode.FIXED);
        mGraphScore.setRangeStep(XYStepMode.SUBDIVIDE, 7);
        // The x extent is fixed at −4 to 4 rather than taken from the data.
        mGraphScore.setDomainBoundaries(-4, 4, BoundaryMode.FIXED);
        // Removing the legend, axis-label and title widgets leaves the graph widget alone in the
        // layout, so it can fill it.
        mGraphScore.getLayoutManager().remove(mGraphScore.getLegendWidget());
        mGraphScore.getLayoutManager().remove(mGraphScore.getDomainLabelWidget());
        mGraphScore.getLayoutManager().remove(mGraphScore.getRangeLabelWidget());
        mGraphScore.getGraphWidget().getRangeLabelPaint().setTextSize(textDimInPixel);
        mGraphScore.getGraphWidget().setGridPaddingTop(textDimInPixel);
        mGraphScore.getLayoutManager().remove(mGraphScore.getTitleWidget());

        //set range tick label width
        Paint p = mGraphScore.getGraphWidget().getRangeLabelPaint();
        // The label column fits the wider of the two words plus 20% spare.
        mGraphScore.getGraphWidget().setRangeLabelWidth(Math.max(p.measureText(getString(R.string.high)), p.measureText(getString(R.string.low))) * 1.2f);

        mGraphScore.setRangeValueFormat(new Format() {
            private static final long serialVersionUID = -2661556434540901862L;

            @Override
            public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
                // intValue truncates, so 0.9 becomes 0 and is labelled low.
                int value = ((Number) obj).intValue();
                // Only values above 90 get the high word and only 0 gets the low word; every other
                // tick gets an empty label.
                if (value > 90) toAppendTo.append(getString(R.string.high)); //high value
                if (value == 0) toAppendTo.append(getString(R.string.low)); //low value
                return toAppendTo;
            }

            @Override
            public Object parseObject(String string, ParsePosition position) {
                // Parsing is not supported; this always returns null.
                return null;
            }
        });


        //border
        mGraphScore.setBorderPaint(null);
        mGraphScore.getGraphWidget().setMargins(0, 0, 0, 0);
        mGraphScore.setBorderStyle(Plot.BorderStyle.SQUARE, null, null);

        //graph size
        SizeMetrics sm = new SizeMetrics(0, SizeLayoutType.FILL, 0, SizeLayoutType.FILL);
        mGraphScore.getGraphWidget().setSize(sm);
        mGraphScore.getGraphWidget().position(0, XLayoutStyle.ABSOLUTE_FROM_LEFT, 0, YLayoutStyle.ABSOLUTE_FROM_TOP);
        mGraphScore.getLayoutManager().refreshLayout();

        LineAndPointFormatter series1Format = new LineAndPointFormatter(
                Color.WHITE,                   // line color
                null,                           // point color
                null,                           // fill color
                null);                                // text formatter
        series1Format.setFillPaint(lineFill);
        mGraphScore.addSeries(myFakeSerie, series1Format);
    }

    @Override
    public void onAttach(Activity activity) {
        ((HeartRateActivity) getActivity()).subscribedToNewData.add(this);
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.coherence_fragment, container, false);

        // the graph is set up once the layout is done, so its height is known
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener on its first call makes initGraph run exactly once.
                getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                initGraph(getView());
            }
        });
        return rootView;
    }


    @Override
    public void onDetach() {
        ((HeartRateActivity) getActivity()).subscribedToNewData.remove(this);
        super.onDetach();
    }

    @Override
    public void onNewRR() {

    }

    @Override
    public void onNewSpectrum() {
        // The value is stored even before the graph exists, so the first draw already shows it.
        myFakeSerie.setMax(((HeartRateActivity) getActivity()).queue_coherence_scores.getLast());
        if (mGraphScore != null) {
            mGraphScore.redraw();
        }
    }

    @Override
    public void onStartPreview() {

    }

    @Override
    public void debugOnNewRR(boolean error, long rrfrommill, long rr) {

    }

    @Override
    public void debugOnNewCameraMin(long elapsedTime, double y) {

    }

    @Override
    public void onNewSensorData(long elapsedTime, double y) {

    }

    @Override
    public void onSettingsChanged() {
        // Settings can change before the first layout pass has created the graph.
        if (mGraphScore != null) {
            mGraphScore.redraw();
        }
    }


}
