/*
 * Draws a sys/dia chart: sys labels and ticks down the left, dia labels along the bottom, six
 * nested colored bands, and a dot with guide lines once both values are positive. All geometry is
 * recomputed from the current width and height on each onDraw, with 28 dp left and bottom margins.
 * getTextString sorts the same reading into six bands whose limits match the rectangles.
 */
package com.landero.medicom.component;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.landero.medicom.R;

public class SysDiaDiagram extends View {

	private float sys = 0;
	private float dia = 0;
	private float fontSize = 0;
	private int lineColor = 0xff33b5e5;
	private int[] colors;

	private String[] textData = new String[6];

	private String[] yText;
	private String[] xText;

	/**
	 * Dia comes first. A call with sys <= 0 leaves both stored values unchanged; otherwise both
	 * are stored and the view is redrawn.
	 */
	public void setPressure(float dia, float sys) {

		if (sys > 0) {
			this.dia = dia;
		}

		if (sys > 0) {
			this.sys = sys;
		}

		invalidate();
		requestLayout();
	}

	/**
	 * Returns "" until both values are positive. Bands are tried smallest first, and the first
	 * whose inclusive limits hold both values wins, e.g. 135/82 fails 120/80 and 130/85 and gets
	 * textData[2]. Anything past 180 or 110 gets textData[5]; a band attribute missing from XML
	 * yields null.
	 */
	public String getTextString() {
		String text = "";
		if (sys > 0 && dia > 0) {
			if (isPointInRectangle(120, 80)) {
				return textData[0];
			}
			if (isPointInRectangle(130, 85)) {
				return textData[1];
			}
			if (isPointInRectangle(140, 90)) {
				return textData[2];
			}
			if (isPointInRectangle(160, 100)) {
				return textData[3];
			}
			if (isPointInRectangle(180, 110)) {
				return textData[4];
			}
			text = textData[5];
		}
		return text;
	}

	/**
	 * True when sys <= sysLimit and dia <= diaLimit; both limits are inclusive, so 120/80 still
	 * falls in the first band.
	 */
	private boolean isPointInRectangle(int sysLimit, int diaLimit) {
		boolean isValid = true;
		if (sys > sysLimit || dia > diaLimit) {
			isValid = false;
		}
		return isValid;
	}

	public SysDiaDiagram(Context context) {
		this(context, null);
	}

	public SysDiaDiagram(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.SysDiaDiagram);
		try {
			// textData[0..5] must follow the band order used in getTextString.
			sys = ta.getInteger(R.styleable.SysDiaDiagram_sys, 0);
			dia = ta.getInteger(R.styleable.SysDiaDiagram_dia, 0);
			textData[0] = ta.getString(R.styleable.SysDiaDiagram_textBand1);
			textData[1] = ta.getString(R.styleable.SysDiaDiagram_textBand2);
			textData[2] = ta.getString(R.styleable.SysDiaDiagram_textBand3);
			textData[3] = ta.getString(R.styleable.SysDiaDiagram_textBand4);
			textData[4] = ta.getString(R.styleable.SysDiaDiagram_textBand5);
			textData[5] = ta.getString(R.styleable.SysDiaDiagram_textBand6);

			// Row i sits at y = i * getYSpace(), so "80" (index 14) lands on the bottom margin
			// line and "300" one row below the top; blank entries are unlabeled rows.
			yText = new String[] { "", "300", "",
					 "190", "180", "170", "160", "150",
					"140", "130", "120", "110", "100", "90", "80"  };

			xText = new String[] { "50", "60", "70", "80", "90", "100", "110",
					"", "200" };
			fontSize = convertDpToPixel(12);

			// Fill colors in drawing order: colors[0] for the largest band, colors[5] for the
			// smallest, which is the first band of getTextString.
			this.colors = new int[] { 0xffa65c62, 0xffd1616c, 0xfff06066,
					0xffffe75c, 0xffacd579, 0xff4d9574 };

		} finally {
			ta.recycle();
		}
	}

	public SysDiaDiagram(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawSysAndDiaText(canvas);
		drawAllRectangles(canvas);
		if (sys > 0 && dia > 0) {
			drawSysAndDiaPoint(canvas);
		}
	}

	private void drawSysAndDiaText(Canvas canvas) {
		float yLineSpace = getYSpace();
		float xLineSpace = getXSpace();

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(lineColor);
		paint.setStrokeWidth((int) convertDpToPixel(1));

		// Row 0 gets no tick; every other row gets a 28 dp tick across the left margin, with its
		// label baseline 2 dp above it.
		for (int i = 0; i < yText.length; i++) {
			if (i == 0) {
				drawText(canvas, 0, i * yLineSpace
						- convertDpToPixel(2) + fontSize, yText[i]);
			} else {
				drawText(canvas, 0, i * yLineSpace
						- convertDpToPixel(2)
						- fontSize + fontSize, yText[i]);
				canvas.drawLine(0, i * yLineSpace,
						convertDpToPixel(28), i * yLineSpace, paint);
			}
		}

		for (int j = 0; j < xText.length; j++) {
			float textTop = 0f;
			if (getWidth() < getHeight()) {
				textTop = yText.length * yLineSpace
						- fontSize;
			} else {
				textTop = yText.length * yLineSpace;
			}

			if (j < 5) {
				drawText(canvas, fontSize
						+ j * xLineSpace, textTop,
						xText[j]);
			} else {
				drawText(canvas, fontSize
						- convertDpToPixel(8) + j * xLineSpace, textTop,
						xText[j]);
			}

			// Ticks are counted from the right edge: column j at width - j * xSpace is where label
			// 8 - j belongs, so skipping j = 1 leaves out the blank xText[7]. Each tick runs from
			// row 14, the bottom margin line, to the view bottom.
			if (j != 1)
			{
				if (j == 0) {
					canvas.drawLine(getWidth() - j * xLineSpace
							- convertDpToPixel(1),
							(yText.length - 1) * yLineSpace, getWidth() - j
									* xLineSpace - convertDpToPixel(1),
							getHeight(), paint);
				} else {
					canvas.drawLine(getWidth() - j * xLineSpace,
							(yText.length - 1) * yLineSpace, getWidth() - j
									* xLineSpace, getHeight(), paint);
				}
			}
		}

	}

	/**
	 * Fourteen rows share the height above the bottom margin, e.g. 1428 px at 160 dpi (28 dp = 28
	 * px) gives 100 px per row.
	 */
	private float getYSpace() {
		return (getHeight() - getYOffset())
				/ (yText.length - 1);
	}

	private float getXSpace() {
		return (getWidth() - getXOffset())
				/ (xText.length - 1);
	}

	private float getXOffset() {
		return convertDpToPixel(28);
	}

	private float getYOffset() {
		return convertDpToPixel(28);
	}

	private void drawText(Canvas canvas, float left, float top, String text) {
		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setTextSize(fontSize);
		canvas.drawText(text, left, top, paint);
	}

	private void drawRectangle(Canvas canvas, int color, float left, float top,
			float right, float bottom) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		paint.setStrokeWidth((int) convertDpToPixel(1));
		canvas.drawRect(left, top, right, bottom, paint);
	}

	private void drawAllRectangles(Canvas canvas) {
		float bottomOffset = getYOffset();
		float xLineSpace = getXSpace();
		float yLineSpace = getYSpace();

		// This is the 28 dp left margin, as getXSpace spreads eight columns over the rest of the
		// width. All bands share this edge and the bottom margin line; each later, smaller
		// rectangle paints over the last, so they nest.
		float left = getWidth() - xLineSpace * 8;

		// Tops sit on the 300, 180, 160, 140, 130 and 120 rows and right edges at dia 200, 110,
		// 100, 90, 85 and 80, the limits getTextString checks.
		drawRectangle(canvas, colors[0], left, yLineSpace,
				getWidth(), getHeight() - bottomOffset);
		drawRectangle(canvas, colors[1], left, yLineSpace * 4,
				getWidth() - xLineSpace * 2, getHeight() - bottomOffset);
		drawRectangle(canvas, colors[2], left, yLineSpace * 6,
				getWidth() - xLineSpace * 3, getHeight() - bottomOffset);
		drawRectangle(canvas, colors[3], left, yLineSpace * 8,
				getWidth() - xLineSpace * 4, getHeight() - bottomOffset);
		drawRectangle(canvas, colors[4], left, yLineSpace * 9,
				getWidth() - xLineSpace * 4.5f, getHeight() - bottomOffset);
		drawRectangle(canvas, colors[5], left, yLineSpace * 10,
				getWidth() - xLineSpace * 5, getHeight() - bottomOffset);
	}

	/**
	 * getSysForPoint gives a distance up from the bottom, so getHeight() minus it is the screen y.
	 * The guides run left to the margin and down to the bottom margin line.
	 */
	private void drawSysAndDiaPoint(Canvas canvas) {
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(lineColor);

		canvas.drawCircle(getDiaForPoint(),
				getHeight() - getSysForPoint(),
				(int) convertDpToPixel(6), paint);
		paint.setStrokeWidth((int) convertDpToPixel(1));
		canvas.drawLine(getXOffset(),
				getHeight() - getSysForPoint(), getDiaForPoint(), getHeight()
						- getSysForPoint(), paint);
		canvas.drawLine(getDiaForPoint(), getHeight()
				- getSysForPoint(), getDiaForPoint(), getHeight() - getYOffset(), paint);
		getDiaForPoint();
	}

	/**
	 * Each 10-unit step from 50 to 110 takes one column, offset by dia % 10 tenths; above 110 the
	 * last two columns cover 90 units up to 200, and below 50 gives 0. E.g. width 828 and xSpace
	 * 100: dia 75 gives 828 - 600 + 50 = 278, dia 150 about 628 + 89 = 717.
	 */
	private float getDiaForPoint() {
		float xSpace = getXSpace();
		float value = 0;

		if (dia < 50) {
			value = 0;
		} else if (dia >= 50 && dia < 60) {
			value = getWidth() -xSpace * 8 + xSpace / 10
					* (dia % 10);
		} else if (dia >= 60 && dia < 70) {
			value = getWidth() -xSpace * 7 + xSpace / 10
					* (dia % 10);
		} else if (dia >= 70 && dia < 80) {
			value = getWidth() -xSpace * 6 + xSpace / 10
					* (dia % 10);
		} else if (dia >= 80 && dia < 90) {
			value = getWidth() -xSpace * 5 + xSpace / 10
					* (dia % 10);
		} else if (dia >= 90 && dia < 100) {
			value = getWidth() -xSpace * 4 + xSpace / 10
					* (dia % 10);
		} else if (dia >= 100 && dia < 110) {
			value = getWidth() -xSpace * 3 + xSpace / 10
					* (dia % 10);
		} else {
			value = getWidth() -xSpace * 2 + xSpace * 2 / 90
					* (dia - 110);
		}

		return value;
	}

	/**
	 * Each 10-unit step from 80 to 200 takes one row, rising from row 14 by sys % 10 tenths; above
	 * 200 one row covers 100 units, so 300 reaches row 1, and below 80 stays on row 14. E.g.
	 * height 1428 and ySpace 100: sys 125 gives screen y 950, returned as 478.
	 */
	private float getSysForPoint() {
		float yLineSpace = getYSpace();
		float value = 0f;
		if (sys < 80) {
			value = getHeight() - yLineSpace * 14;
		} else if (sys >= 80 && sys < 90) {
			value = getHeight() - (yLineSpace * 14 - yLineSpace / 10
					* (sys % 10));
		} else if (sys >= 90 && sys < 100) {
			value = getHeight() - (yLineSpace * 13 - yLineSpace / 10
					* (sys % 10));
		} else if (sys >= 100 && sys < 110) {
			value = getHeight() - (yLineSpace * 12 - yLineSpace / 10
					* (sys % 10));
		} else if (sys >= 110 && sys < 120) {
			value = getHeight() - (yLineSpace * 11 - yLineSpace / 10
					* (sys % 10));
		} else if (sys >= 120 && sys < 130) {
			value = getHeight() - (yLineSpace * 10 - yLineSpace / 10
					* (sys % 10));
		} else if (sys >= 130 && sys < 140) {
			value = getHeight() - (yLineSpace * 9 - yLineSpace / 10
					* (sys % 10));
		} else if (sys >= 140 && sys < 150) {
			value = getHeight() - (yLineSpace * 8 - yLineSpace / 10
					* (sys % 10));
		} else if (sys >= 150 && sys < 160) {
			value = getHeight() - (yLineSpace * 7 - yLineSpace / 10
					* (sys % 10));
		} else if (sys >= 160 && sys < 170) {
			value = getHeight() - (yLineSpace * 6 - yLineSpace / 10
					* (sys % 10));
		} else if (sys >= 170 && sys < 180) {
			value = getHeight() - (yLineSpace * 5 - yLineSpace / 10
					* (sys % 10));
		} else if (sys >= 180 && sys < 190) {
			value = getHeight() - (yLineSpace * 4 - yLineSpace / 10
					* (sys % 10));
		} else if (sys >= 190 && sys < 200) {
			value = getHeight() - (yLineSpace * 3 - yLineSpace / 10
					* (sys % 10));
		} else {
			value = getHeight() - (yLineSpace * 2 - yLineSpace / 100
					* (sys - 200));
		}

		return value;
	}

	/**
	 * Scales by densityDpi / 160, e.g. 28 dp at 480 dpi is 84 px.
	 */
	private float convertDpToPixel(float dp) {
		Resources resources = getContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return dp * (metrics.densityDpi / 160f);
	}
}
