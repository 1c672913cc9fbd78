/*
 * Shows heart-rate data as a live line plot. onCreateView inflates the layout and calls initGraph,
 * which sets up an androidplot XYPlot with a fixed vertical range read from shared preferences and
 * adds two series that are the hosting HeartRateActivity's own queues. The fragment joins the
 * activity's subscribedToNewData list on attach and leaves it on detach. Of the callbacks it
 * receives, onNewRR redraws the plot and onSettingsChanged re-reads the range bounds. The nested
 * renderer and formatter pair draw a series as a smooth chain of cubic Bezier segments through its
 * points.
 */
package it.daltavex.heartrate.fragments;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidplot.Plot;
import com.androidplot.ui.SeriesRenderer;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.util.ValPixConverter;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.FillDirection;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.LineAndPointRenderer;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;

import it.daltavex.heartrate.R;
import it.daltavex.heartrate.activities.HeartRateActivity;
import it.daltavex.heartrate.data.newDataInterface;

import java.text.DecimalFormat;

public class FragmentBPM extends Fragment implements newDataInterface {
    /**
     * Set only in initGraph, so it stays null until onCreateView has run.
     */
    private XYPlot mGraphBPM;

    private void initGraph(ViewGroup rootView) {

        //get text size expressed in scale-independent pixels
        float textDimInPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());

        //setup graph
        mGraphBPM = (XYPlot) rootView.findViewById(R.id.bpm);
        // Bounds come from the "bpm_min" and "bpm_max" preferences, with 40 and 120 when they are
        // unset; FIXED keeps the scale from following the data.
        mGraphBPM.setRangeBoundaries(PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("bpm_min", 40), PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("bpm_max", 120), BoundaryMode.FIXED);
        // One range line every 20 bpm, so the defaults give lines at 40, 60, 80, 100 and 120.
        mGraphBPM.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 20);
        mGraphBPM.setDomainStep(XYStepMode.SUBDIVIDE, 20);
        // AUTO lets the plot work out the x extent from the series data.
        mGraphBPM.setDomainBoundaries(0, 100, BoundaryMode.AUTO);
        mGraphBPM.getGraphWidget().getBackgroundPaint().setColor(Color.BLACK);
        mGraphBPM.getBackgroundPaint().setColor(Color.BLACK);
        mGraphBPM.getGraphWidget().getGridBackgroundPaint().setColor(Color.BLACK);
        mGraphBPM.getLegendWidget().setVisible(false);
        mGraphBPM.getGraphWidget().getRangeGridLinePaint().setColor(Color.GREEN);
        mGraphBPM.getGraphWidget().getRangeSubGridLinePaint().setColor(Color.GRAY);
        mGraphBPM.getGraphWidget().getDomainGridLinePaint().setColor(Color.GRAY);
        // Domain labels are painted transparent, which hides the x values.
        mGraphBPM.getGraphWidget().getDomainLabelPaint().setColor(Color.TRANSPARENT);
        // The "#" pattern prints range labels as whole numbers with no decimals.
        mGraphBPM.setRangeValueFormat(new DecimalFormat("#"));
        mGraphBPM.getGraphWidget().getRangeLabelPaint().setTextSize(textDimInPixel);
        mGraphBPM.getGraphWidget().setRangeLabelHorizontalOffset(2);
        // Leaves one label height above the grid for the topmost range label.
        mGraphBPM.getGraphWidget().setGridPaddingTop(textDimInPixel);
        Paint p = mGraphBPM.getGraphWidget().getRangeLabelPaint();
        // Reserves a label column as wide as four digits in the label paint, enough for any value
        // up to 9999.
        mGraphBPM.getGraphWidget().setRangeLabelWidth(p.measureText("0000"));

        //border
        mGraphBPM.setBorderPaint(null);
        mGraphBPM.getGraphWidget().setMargins(0, 0, 0, 0);
        mGraphBPM.setBorderStyle(Plot.BorderStyle.SQUARE, null, null);

        //graph size
        SizeMetrics sm = new SizeMetrics(0, SizeLayoutType.FILL, 0, SizeLayoutType.FILL);
        mGraphBPM.getGraphWidget().setSize(sm);
        mGraphBPM.getGraphWidget().position(0, XLayoutStyle.ABSOLUTE_FROM_LEFT, 0, YLayoutStyle.ABSOLUTE_FROM_TOP);
        // Applies the new size and position set just above: the graph widget fills the whole plot
        // from its top-left corner.
        mGraphBPM.getLayoutManager().refreshLayout();

        //add series
        LineAndPointFormatter formatter = new LineAndPointFormatter(Color.WHITE, null, null, null);
        // The plot holds the activity's queue objects themselves, so each redraw shows whatever
        // they contain at that moment.
        mGraphBPM.addSeries(((HeartRateActivity) getActivity()).queue_rrValues, formatter);

        LineAndPointFormatter formatter2 = new LineAndPointFormatter(Color.RED, null, null, null);
        mGraphBPM.addSeries(((HeartRateActivity) getActivity()).queue_bpmValues, formatter2);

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
                R.layout.bpm_fragment, container, false);

        initGraph(rootView);

        return rootView;
    }


    @Override
    public void onDetach() {
        ((HeartRateActivity) getActivity()).subscribedToNewData.remove(this);
        super.onDetach();
    }

    @Override
    public void onNewRR() {
        // New RR data is already in the shared queues, so a redraw is all that is needed to show
        // it.
        mGraphBPM.redraw();
    }

    @Override
    public void onNewSpectrum() {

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
        // Same preference lookup as in initGraph, so changed limits take effect on the next
        // redraw.
        mGraphBPM.setRangeBoundaries(PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("bpm_min", 40), PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("bpm_max", 120), BoundaryMode.FIXED);
        mGraphBPM.redraw();
    }




    /**
     * Renders a series as a path of cubic segments. Each point's tangent is one fifth of the
     * vector between its neighbours, and the segment's control points sit one tangent after the
     * start point and one tangent before the end point.
     */
    class MyBicubicRenderer extends LineAndPointRenderer<MyBicubicLineAndPointFormatter> {

        class Point {
            public float x, y, dx, dy;

            public Point(PointF pf) {
                x = pf.x;
                y = pf.y;
            }
        }

        /**
         * A sliding window of three pixel points over the series. drawSeries resets it before each
         * series, and appendToPath moves it along.
         */
        private Point prev, point, next;
        /**
         * drawSeries sets this to the series size and each appendToPath call lowers it by one. It
         * therefore reaches 1 on call number size−1, which the code treats as the final segment.
         */
        private int pointsCounter;
        Paint borderPaint;
        Paint innerPaint;
        float lastHeight = 0;

        public MyBicubicRenderer(XYPlot plot) {
            super(plot);

            innerPaint = new Paint();
            innerPaint.setAlpha(100);
            innerPaint.setShader(
                    new LinearGradient(0, 0, 0, plot.getHeight(), Color.GREEN, Color.WHITE, Shader.TileMode.CLAMP));
            innerPaint.setAntiAlias(true);

            borderPaint = new Paint();
            borderPaint.setAlpha(200);
            borderPaint.setStrokeWidth(0);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setARGB(200, 33, 255, 33);
            borderPaint.setAntiAlias(true);


        }

        @Override
        protected void appendToPath(Path path, PointF thisPoint, PointF lastPoint)
        {
            // Decrement first, so the value of 1 tested below marks the last call.
            pointsCounter--;

            // First call: prev already holds the first point from drawSeries. That point's dx and
            // dy are still 0, so the first control point coincides with it.
            if (this.point == null) {
                this.point = new Point(thisPoint);
                // With no point after this one yet, the tangent is taken from prev alone. For
                // example, prev.x 0 and point.x 50 give dx 10.
                point.dx = (point.x - prev.x) / 5;
                point.dy = (point.y - prev.y) / 5;
                // A two-point series has no following point, so its one segment is drawn now.
                if (pointsCounter == 1) {
                    path.cubicTo(prev.x + prev.dx, prev.y + prev.dy, point.x - point.dx, point.y - point.dy, point.x, point.y);
                }
            } else {
                if (this.next == null) {
                    this.next = new Point(thisPoint);
                } else {
                    // Shifts the window one step so that the segment drawn below always runs from
                    // prev to point.
                    prev = point;
                    point = next;
                    next = new Point(thisPoint);
                }

                // Central tangent: prev.x 0 and next.x 50 give dx 10, so the incoming control
                // point lies 10 px left of point.
                point.dx = (next.x - prev.x) / 5;
                point.dy = (next.y - prev.y) / 5;

                path.cubicTo(prev.x + prev.dx, prev.y + prev.dy, point.x - point.dx, point.y - point.dy, point.x, point.y);

                // On the final call the last point has no successor, so its tangent uses only
                // point, and the closing segment to it is drawn here.
                if (pointsCounter == 1) {
                    next.dx = (next.x - point.x) / 5;
                    next.dy = (next.y - point.y) / 5;
                    path.cubicTo(point.x + point.dx, point.y + point.dy, next.x - next.dx, next.y - next.dy, next.x, next.y);
                }
            }

        }
        @Override
        protected void drawSeries(Canvas canvas, RectF plotArea, XYSeries series, LineAndPointFormatter formatter)
        {
            // draw line:
            if(series.size() == 0) {
                return; // not enough data to draw a line
            }
            // Only the first point is converted here, to seed prev; the others reach appendToPath
            // as pixel points.
            Number y = series.getY(0);
            Number x = series.getX(0);
            if(x == null || y == null) {
                throw new IllegalArgumentException("no null values in xyseries permitted");
            }
            XYPlot p = getPlot();
            // Maps data values into plotArea pixels using the plot's calculated min and max on
            // both axes.
            PointF thisPoint = ValPixConverter.valToPix(x, y, plotArea, p.getCalculatedMinX(), p.getCalculatedMaxX(), p.getCalculatedMinY(), p.getCalculatedMaxY());

            prev = new Point(thisPoint);
            point = null;
            next = null;
            // The window and counter are reset for every series, because one renderer instance
            // draws each series that uses this formatter.
            pointsCounter = series.size();

            super.drawSeries(canvas, plotArea, series, formatter);
        }

        /**
         * Draws nothing, so series using this renderer have no legend icon.
         */
        @Override
        protected void doDrawLegendIcon(Canvas canvas, RectF rectF, MyBicubicLineAndPointFormatter formatter)
        {

        }
    }

    /**
     * Ties series to MyBicubicRenderer: the plot asks the formatter for its renderer class and
     * instance.
     */
    class MyBicubicLineAndPointFormatter extends LineAndPointFormatter {

        public MyBicubicLineAndPointFormatter(Integer lineColor, Integer vertexColor, Integer fillColor, PointLabelFormatter pointLabelFormatter) {
            // Passes FillDirection.BOTTOM, so a fill colour, when given, spans from the line down
            // to the bottom of the plot.
            super(lineColor, vertexColor, fillColor, pointLabelFormatter, FillDirection.BOTTOM);
        }

        @Override
        public Class<? extends SeriesRenderer<XYPlot, XYSeries, MyBicubicLineAndPointFormatter>> getRendererClass() {
            return MyBicubicRenderer.class;
        }

        @Override
        public SeriesRenderer<XYPlot, XYSeries, MyBicubicLineAndPointFormatter> getRendererInstance(XYPlot plot)
        {
            return new MyBicubicRenderer(plot);
        }
    }
}
