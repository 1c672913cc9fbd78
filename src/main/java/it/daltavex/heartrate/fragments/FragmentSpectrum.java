/*
 * Shows the activity's mLombScargle series on an XYPlot and redraws it on new-spectrum and
 * settings notifications; the other callbacks do nothing. The fragment is in the activity's
 * subscribedToNewData list from onAttach until onDetach. The plot is configured once, after the
 * first layout pass. Its formatter gives the plot a renderer that draws the series as a smoothed
 * cubic path and overlays a band at the reciprocal of mBreathPeriod.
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
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.androidplot.exception.PlotRenderException;
import com.androidplot.ui.SeriesRenderer;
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
import it.daltavex.heartrate.data.LombScargle;
import it.daltavex.heartrate.data.newDataInterface;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class FragmentSpectrum extends Fragment implements newDataInterface{
	
	private XYPlot mGraphSpectrum;
	

	@Override
	public void onNewRR() {	}

	@Override
	public void onNewSensorData(long timestamp, double value) {}

	@Override
	public void onNewSpectrum() {
		if (mGraphSpectrum!=null) mGraphSpectrum.redraw();
	}
	
	@Override
	public void onSettingsChanged(){ if (mGraphSpectrum!=null) mGraphSpectrum.redraw(); }

	/**
	 * Casts the host to HeartRateActivity, so any other host throws ClassCastException; the
	 * subscription lasts until onDetach removes it.
	 */
	@Override
	public void onAttach(Activity activity) {
		
		((HeartRateActivity) getActivity()).subscribedToNewData.add(this);
		
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.spectrum_fragment, container, false);
		// Waits for the first layout so initGraph sees the plot's real height for the fill
		// gradient; until then mGraphSpectrum is null and redraw requests are skipped. The
		// listener removes itself, so the plot is configured once per created view.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				//noinspection deprecation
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
	
	private void initGraph(View rootView) {
		
		// 10 sp in pixels, reused for label text size, label offset and grid padding so they
		// follow the user's font size setting.
		float textDimInPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());

		
		/************ GRAPH SPECTRUM ******************/
		mGraphSpectrum = (XYPlot) rootView.findViewById(R.id.spectrum);
		
		MySpectrumLineAndPointFormatter series1Format = new MySpectrumLineAndPointFormatter(Color.WHITE,null,null,null);
		Paint lineFill = new Paint();
		lineFill.setAlpha(150);
		
		lineFill.setShader(new LinearGradient(0, 0, 0, mGraphSpectrum.getHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP));
		series1Format.setFillPaint(lineFill);
			
		mGraphSpectrum.setRangeStep(XYStepMode.SUBDIVIDE, 9);
		mGraphSpectrum.setRangeBoundaries(40, 120, BoundaryMode.AUTO);

		// The domain is fixed from 0 to MAX_FREQUENCY with a tick every FREQUENCY_STEP; the value
		// format below decides which ticks get a label.
		mGraphSpectrum.setDomainStep(XYStepMode.INCREMENT_BY_VAL, LombScargle.FREQUENCY_STEP);
		mGraphSpectrum.setDomainBoundaries(0, LombScargle.MAX_FREQUENCY, BoundaryMode.FIXED );

		
		mGraphSpectrum.getGraphWidget().getBackgroundPaint().setColor(Color.BLACK);
		mGraphSpectrum.getGraphWidget().getGridBackgroundPaint().setColor(Color.BLACK);
		mGraphSpectrum.getGraphWidget().getDomainGridLinePaint().setColor(Color.TRANSPARENT);
		//noinspection deprecation
		mGraphSpectrum.getBackgroundPaint().setColor(Color.BLACK);
		
		mGraphSpectrum.getGraphWidget().getDomainOriginLinePaint().setColor(Color.TRANSPARENT);
		
		
		mGraphSpectrum.getGraphWidget().setGridPaddingTop(textDimInPixel);
		mGraphSpectrum.getGraphWidget().setRangeLabelWidth(0);
		mGraphSpectrum.getLayoutManager().remove(mGraphSpectrum.getRangeLabelWidget());
		mGraphSpectrum.getGraphWidget().getDomainLabelPaint().setTextSize(textDimInPixel);
		mGraphSpectrum.getGraphWidget().setDomainLabelVerticalOffset(-textDimInPixel);
		mGraphSpectrum.getGraphWidget().setGridPaddingBottom(textDimInPixel);
		mGraphSpectrum.setBorderPaint(null);
		mGraphSpectrum.getLayoutManager().remove(mGraphSpectrum.getLegendWidget());
		
		// Labels a domain tick with the rounded reciprocal of its value only when that reciprocal
		// lies in a narrow window around 30, 15, 10, 7, 5, 4 or 3; every other tick, and 0, gets
		// an empty label.
		mGraphSpectrum.setDomainValueFormat(new Format() {
			
			private static final long serialVersionUID = -2504999331039318559L;

			@Override
			public StringBuffer format(Object object, StringBuffer buffer, FieldPosition field) {
				Number num = (Number)object;
				double fl = num.doubleValue();
				if (fl != 0.0) {
					double bpm = 1.0 / fl;
					
					// Example: a tick at 0.2 gives 5.0, inside 4.99 to 5.01, and shows 5; a tick
					// at 0.15 gives about 6.67, outside every window, and stays blank.
					if ((bpm > 29.99 && bpm < 30.01) ||
						(bpm > 14.999 && bpm < 15.001) ||
						(bpm > 9.99 && bpm < 10.01) ||
						(bpm > 6.97 && bpm < 7.03) ||
						(bpm > 4.99 && bpm < 5.01) ||
						(bpm > 3.99 && bpm < 4.01) ||
						(bpm > 2.99 && bpm < 3.01)) {
						
						buffer.append(Long.toString(Math.round(bpm)));
							
					}
				}
				
				return buffer;
			}
			
			@Override
			public Object parseObject(String string, ParsePosition position) {
				return null;
			}
		});
		
		mGraphSpectrum.getGraphWidget().getRangeLabelPaint().setColor(Color.TRANSPARENT);
		
		
		mGraphSpectrum.addSeries(((HeartRateActivity)getActivity()).mLombScargle, series1Format);
		
	}
	
	/**
	 * Fills from the line down to the plot bottom and makes the plot draw with MySpectrumRenderer;
	 * both overrides name that renderer type.
	 */
	class MySpectrumLineAndPointFormatter extends LineAndPointFormatter {
		
	

		public MySpectrumLineAndPointFormatter(Integer linePaintColor, Integer vertexPaintColor, Integer fillPaintColor, PointLabelFormatter pointLabelFormatter) {
			super(linePaintColor, vertexPaintColor, fillPaintColor, pointLabelFormatter,FillDirection.BOTTOM);
			
		}

		@Override
		public Class<? extends SeriesRenderer<XYPlot, XYSeries, MySpectrumLineAndPointFormatter>> getRendererClass() {
			return MySpectrumRenderer.class;
		}

		@Override
		public SeriesRenderer<XYPlot, XYSeries, MySpectrumLineAndPointFormatter> getRendererInstance(
				XYPlot plot) {
			return new MySpectrumRenderer(plot);
		}
	}
	
	/**
	 * Draws the series through appendToPath as cubic curves, then draws the band; prev, point and
	 * next form a window that drawSeries resets on each pass.
	 */
	class MySpectrumRenderer extends LineAndPointRenderer<MySpectrumLineAndPointFormatter> {
		
		/**
		 * Plot-area height that innerPaint's gradient was last built for; starting at 0 makes the
		 * first render with a real height rebuild it.
		 */
		float lastHeight = 0;
		Paint innerPaint = new Paint();
		Paint borderPaint;
		
		/**
		 * A pixel position plus dx and dy, a fifth of the step between its neighbours, which place
		 * the curve's control points on either side of it.
		 */
		class Point {
			public Point(PointF p) {
				this.x = p.x;
				this.y = p.y;
			}
			public float x;
			public float y;
			public float dx;
			public float dy;
		}
		
		private Point prev;
		private Point point;
		private Point next;
		/**
		 * Set to the series size and decreased on each appendToPath call; reaching 1 marks the
		 * call for the last point, given one call per point after the first.
		 */
		private int pointsCounter;
		
		public MySpectrumRenderer(XYPlot plot) {
			
			super(plot);
			
			
			innerPaint.setAlpha(100);

			innerPaint.setShader(new LinearGradient(0, 0, 0, plot.getHeight(), Color.GREEN, Color.WHITE, Shader.TileMode.CLAMP));
			innerPaint.setAntiAlias(true);
			
			
			borderPaint = new Paint();
			borderPaint.setAlpha(200);
			borderPaint.setStrokeWidth(0);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setARGB(200, 0x21, 0XFF, 0X21);
			borderPaint.setAntiAlias(true);
			
		}

		@Override
		protected void doDrawLegendIcon(Canvas canvas, RectF rectF, MySpectrumLineAndPointFormatter formatter)
		{}
		
		@Override
		protected void drawSeries(Canvas canvas, RectF plotArea, XYSeries series, final LineAndPointFormatter formatter) {

        	// Only the first point is read here; it becomes prev, so the first curve starts from
        	// it. A null coordinate aborts drawing with IllegalArgumentException.
        	Number y = series.getY(0);
   			Number x = series.getX(0);
   			if(x == null || y == null) {
   				throw new IllegalArgumentException("no null values in xyseries permitted");
   			}

   			XYPlot p = getPlot();
			final PointF thisPoint = ValPixConverter.valToPix(x, y, plotArea, p.getCalculatedMinX(), p.getCalculatedMaxX(), p.getCalculatedMinY(), p.getCalculatedMaxY());
		
			prev = new Point(thisPoint);
			next = null;
			point = null;
			
			pointsCounter = series.size();
			super.drawSeries(canvas, plotArea, series, formatter);
		
		}

		// Smooths the line with cubic curves whose control points lie a fifth of the way towards the neighbours
		@Override
		protected void appendToPath(Path path, PointF thisPoint, PointF lastPoint) {

			// With points P0 to P3: P1 is only stored; P2 draws P0 to P1; P3 shifts the window,
			// draws P1 to P2 and, with the count at 1, also P2 to P3. For x at 0, 10, 20 and 30,
			// P2's dx is (30 - 10) / 5 = 4, so its control points sit at x 16 and 24.
			pointsCounter--;
			if (point == null) {
				point = new Point(thisPoint);
				point.dx = (point.x-prev.x)/5;
				point.dy = (point.y-prev.y)/5;
			} else {
				if (next == null) {
					next = new Point(thisPoint);
				} else {
					prev = point;
					point = next;
					next = new Point(thisPoint);
				}
				
				point.dx = (next.x-prev.x)/5;
				point.dy = (next.y-prev.y)/5;
				// The segment leaves prev along prev's offset and arrives at point against point's
				// offset, so neighbouring segments share a tangent at each joint.
				path.cubicTo(prev.x+prev.dx, prev.y+prev.dy, point.x-point.dx, point.y-point.dy, point.x, point.y);
				
				if (pointsCounter == 1) {
					next.dx = (next.x-point.x)/5;
					next.dy = (next.y-point.y)/5;
					path.cubicTo(point.x+point.dx, point.y+point.dy, next.x-next.dx, next.y-next.dy, next.x, next.y);
					
				}
			}
		}
		
		@Override
        public void render(Canvas canvas, RectF plotArea)
	        throws PlotRenderException {
	        
			super.render(canvas, plotArea);
			
			// The band's x is the reciprocal of mBreathPeriod; y only feeds the conversion, and
			// its pixel value is not used.
			Number x = 1.0/((HeartRateActivity) getActivity()).mBreathPeriod;
			Number y = 1;
			
			final PointF thisPoint = ValPixConverter.valToPix(x, y, plotArea, getPlot().getCalculatedMinX(), getPlot().getCalculatedMaxX(), getPlot().getCalculatedMinY(), getPlot().getCalculatedMaxY());
			
			// Half-widths of the band are 4% of the plot width at the bottom and two thirds of
			// that at the top; a 300 px area gives 12 px and 8 px.
			float width = plotArea.width()*0.04f;
			
			Path path = new Path();
			path.moveTo(thisPoint.x-width, plotArea.bottom);
			path.lineTo(thisPoint.x-width*2/3, plotArea.top);
			path.lineTo(thisPoint.x+width*2/3, plotArea.top);
			path.lineTo(thisPoint.x+width, plotArea.bottom);
			path.close();
				
			// The shader is rebuilt only when the plot-area height changes, not on every frame.
			if (lastHeight!=plotArea.height()) {
				innerPaint.setShader(new LinearGradient(0, 0, 0, plotArea.height(), Color.GREEN, Color.WHITE, Shader.TileMode.CLAMP));
				lastHeight = plotArea.height();
			}
			
			// Fill first, then the outline, which is a hairline since its stroke width is 0.
			canvas.drawPath(path, innerPaint);
			canvas.drawPath(path, borderPaint);
	    }
	}

	@Override
	public void onStartPreview() {}

	@Override
	public void debugOnNewCameraMin(long timestamp, double value) {}
	
	@Override
	public void debugOnNewRR(boolean error, long rrfrommill, long rr) {}

}
