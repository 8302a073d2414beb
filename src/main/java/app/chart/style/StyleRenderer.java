/*
 * Declares a chart style renderer that holds style data of a Widget subtype, draws onto a Canvas,
 * resets, and accepts data sources.
 */
package app.chart.style;

import android.graphics.Canvas;

import app.widget.data.DefaultDataPresenter;
import app.widget.data.TplDataSource;
import widget.config.Widget;

public interface StyleRenderer<T extends Widget> {
	void setStyleData(T data);
	T getStyleData();
	void draw(Canvas canvas);
	void reset();
	void setDataSource(TplDataSource dataSource);
	void setRealTimeData(DefaultDataPresenter realTimeData);
}
