/*
 * Line formatter that fills from the line down to the plot bottom and gives the plot a
 * MyBicubicRenderer, so series added with it are drawn as smoothed cubic paths.
 */
package it.daltavex.heartrate.fragments;

import com.androidplot.ui.SeriesRenderer;
import com.androidplot.xy.FillDirection;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

class MyBicubicLineAndPointFormatter extends LineAndPointFormatter {

	public MyBicubicLineAndPointFormatter(Integer linePaintColor, Integer vertexPaintColor, Integer fillPaintColor, PointLabelFormatter pointLabelFormatter) {
		super(linePaintColor, vertexPaintColor, fillPaintColor, pointLabelFormatter,FillDirection.BOTTOM);
		
	}

	@Override
	public Class<? extends SeriesRenderer<XYPlot, XYSeries, MyBicubicLineAndPointFormatter>> getRendererClass() {
		return  MyBicubicRenderer.class;
	}

	@Override
	public SeriesRenderer<XYPlot, XYSeries, MyBicubicLineAndPointFormatter> getRendererInstance(
			XYPlot plot) {
		// Each call creates a new renderer with its own window and countdown state.
		return new  MyBicubicRenderer(plot);
	}
	
	
}
