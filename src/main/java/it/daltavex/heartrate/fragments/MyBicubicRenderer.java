/*
 * Draws a series as one smooth path. drawSeries seeds prev with the first point's pixel position,
 * clears point and next and starts a countdown. The inherited drawing then calls appendToPath,
 * which slides the prev, point, next window along the points. Each cubic segment from prev to
 * point is added once next is known, and the final segment is added when the countdown reaches 1.
 */
package it.daltavex.heartrate.fragments;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;

import com.androidplot.util.ValPixConverter;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.LineAndPointRenderer;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;

class MyBicubicRenderer extends LineAndPointRenderer<MyBicubicLineAndPointFormatter> {
	
float lastHeight = 0;
Paint innerPaint = new Paint();
Paint borderPaint;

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
private int pointsCounter;

public MyBicubicRenderer(XYPlot plot) {
	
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
protected void doDrawLegendIcon(Canvas canvas, RectF rectF, MyBicubicLineAndPointFormatter formatter)
{}

@Override
protected void drawSeries(Canvas canvas, RectF plotArea, XYSeries series, final LineAndPointFormatter formatter) {
	 // An empty series draws nothing and returns before index 0 is read.
	 if(series.size() == 0) {
         return;
     }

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
	
	// Counts down once per appendToPath call; a value of 1 after the decrement marks the call for
	// the final point, given one call per point after the first.
	pointsCounter = series.size();
	super.drawSeries(canvas, plotArea, series, formatter);

}

// Smooths the line with cubic curves whose control points lie a fifth of the way towards the neighbours
@Override
protected void appendToPath(Path path, PointF thisPoint, PointF lastPoint) {

	pointsCounter--;
	// The first call stores the point, and its curve waits for the following point unless there is
	// none. prev keeps dx and dy at 0.
	if (point == null) {
		point = new Point(thisPoint);
		point.dx = (point.x-prev.x)/5;
		point.dy = (point.y-prev.y)/5;
		// With a two-point series this first call is also the last, so the single segment is drawn
		// here. For P0 at x 0 and P1 at x 50, dx is 10, which gives a control point at x 40.
		if (pointsCounter == 1) {
			path.cubicTo(prev.x+prev.dx, prev.y+prev.dy, point.x-point.dx, point.y-point.dy, point.x, point.y);
		}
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
		path.cubicTo(prev.x+prev.dx, prev.y+prev.dy, point.x-point.dx, point.y-point.dy, point.x, point.y);
		
		// The final point has no following neighbour, so its offset uses only the step from point.
		if (pointsCounter == 1) {
			next.dx = (next.x-point.x)/5;
			next.dy = (next.y-point.y)/5;
			path.cubicTo(point.x+point.dx, point.y+point.dy, next.x-next.dx, next.y-next.dy, next.x, next.y);
			
		}
	}
}



}
