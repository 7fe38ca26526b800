/*
 * Lays out a weekly timetable as a grid of TextView cells placed by hand: setClassList rebuilds
 * every child and tags each with its column, row and row span, and onMeasure and onLayout turn
 * those tags into pixel bounds through cellBounds. Column 0 holds the period numbers and row 0 the
 * weekday names. Courses therefore use weekday 1 to 7 as their column and their 1-based start
 * period as their row. The grid has at least 12 rows and grows to the last period any course
 * reaches, and the view's height follows from that row count.
 */
package com.example.buaahelper.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.buaahelper.Information.ClassInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程表：周一至周日七列，每行一节课；每门课是所在星期一列中从开始节次起、跨持续节数的一块
 */
public class ScheduleView extends ViewGroup {
	public interface OnItemClassClickListener {
		public void onClick(ClassInfo classInfo);
	}

	private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
	private static final int MIN_PERIODS = 12;
	private static final int[] COLORS = {Color.rgb(69, 157, 177), Color.rgb(230, 126, 34),
			Color.rgb(142, 68, 173), Color.rgb(39, 174, 96), Color.rgb(192, 57, 43)};

	/**
	 * Pixel sizes of the label column, the header row and one period row, fixed at construction
	 * from 28, 32 and 56 dp; with density 2 they are 56, 64 and 112.
	 */
	private final int leftWidth;
	private final int headerHeight;
	private final int rowHeight;
	private int periods = MIN_PERIODS;
	private OnItemClassClickListener onItemClassClickListener;

	public ScheduleView(Context context) {
		this(context, null);
	}

	public ScheduleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		leftWidth = (int) (28 * density);
		headerHeight = (int) (32 * density);
		rowHeight = (int) (56 * density);
		setClassList(new ArrayList<ClassInfo>());
	}

	public void setOnItemClassClickListener(OnItemClassClickListener listener) {
		onItemClassClickListener = listener;
	}

	/**
	 * 用新的课程替换表中所有的课
	 */
	public void setClassList(List<ClassInfo> classList) {
		removeAllViews();
		periods = MIN_PERIODS;
		for (ClassInfo classInfo : classList) {
			// A course ends at start + length - 1, so one starting at period 11 and lasting 3
			// periods reaches 13 and makes 13 rows.
			periods = Math.max(periods, classInfo.getFromClassNum() + classInfo.getClassNumLen() - 1);
		}
		for (int day = 1; day <= 7; day++) {
			addCell(WEEKDAYS[day - 1], day, 0, 1, Color.TRANSPARENT);
		}
		for (int period = 1; period <= periods; period++) {
			addCell(Integer.toString(period), 0, period, 1, Color.TRANSPARENT);
		}
		for (int i = 0; i < classList.size(); i++) {
			final ClassInfo classInfo = classList.get(i);
			// Colours cycle by list position, so the sixth course reuses the first colour;
			// classInfo is final so the click handler below reports this course.
			TextView block = addCell(classInfo.getClassname() + "\n@" + classInfo.getClassRoom(),
					classInfo.getWeekday(), classInfo.getFromClassNum(), classInfo.getClassNumLen(),
					COLORS[i % COLORS.length]);
			block.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so one set after setClassList still
					// receives clicks.
					if (onItemClassClickListener != null) {
						onItemClassClickListener.onClick(classInfo);
					}
				}
			});
		}
		requestLayout();
	}

	private TextView addCell(String text, int column, int row, int span, int color) {
		TextView cell = new TextView(getContext());
		cell.setText(text);
		cell.setGravity(Gravity.CENTER);
		cell.setTextSize(12);
		cell.setBackgroundColor(color);
		cell.setTextColor(color == Color.TRANSPARENT ? Color.DKGRAY : Color.WHITE);
		// The tag is the only record of a cell's place; onMeasure and onLayout cast every child's
		// tag to int[], so each child must be added through this method.
		cell.setTag(new int[] {column, row, span});
		addView(cell);
		return cell;
	}

	// 格子{列, 行, 跨行数}在表中的位置和大小：{左, 上, 宽, 高}
	private int[] cellBounds(int[] cell, int columnWidth) {
		// Example with a column width of 40: a course on weekday 3 from period 2 for 2 periods
		// gets left 28 + 2 * 40 = 108, top 32 + 56 = 88 and size 40 by 112, shrunk by 2 each way
		// to leave a gap between cells.
		int left = cell[0] == 0 ? 0 : leftWidth + (cell[0] - 1) * columnWidth;
		int top = cell[1] == 0 ? 0 : headerHeight + (cell[1] - 1) * rowHeight;
		int width = cell[0] == 0 ? leftWidth : columnWidth;
		int height = cell[1] == 0 ? headerHeight : cell[2] * rowHeight;
		return new int[] {left, top, Math.max(0, width - 2), Math.max(0, height - 2)};
	}

	private int columnWidth() {
		return (getMeasuredWidth() - leftWidth) / 7;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measured width must be set before the loop because columnWidth reads
		// getMeasuredWidth; the height spec is not consulted.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), headerHeight + periods * rowHeight);
		for (int i = 0; i < getChildCount(); i++) {
			int[] bounds = cellBounds((int[]) getChildAt(i).getTag(), columnWidth());
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(bounds[2], MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(bounds[3], MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			int[] bounds = cellBounds((int[]) getChildAt(i).getTag(), columnWidth());
			getChildAt(i).layout(bounds[0], bounds[1], bounds[0] + bounds[2], bounds[1] + bounds[3]);
		}
	}
}
