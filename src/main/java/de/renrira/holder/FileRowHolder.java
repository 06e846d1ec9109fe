/*
 * Looks up and styles the views of one list row holding two cards, a main one and an alternate
 * one, in a single constructor pass, keeping references in public fields for later binding. Row
 * types 0 to 3 take a grid path that sizes icons from the given cell size and picks up play-now
 * buttons. Other types get file icons and secondary-colored subtitles. A locked drawer adds a top
 * header whose menu button opens a FolderMenuDialog at the touch position. Colors and resources
 * come from MainActivity.Theme, or from MainActivity's own values when colorEnabled is set.
 */
package de.renrira.holder;

import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.renrira.beat.MainActivity;
import de.renrira.beat.R;
import de.renrira.dialog.FolderMenuDialog;
import de.renrira.graphics.BubbleImageView;
import de.renrira.graphics.MyImageView;

/**
 * Fields are assigned in the constructor and read directly by whoever binds the row.
 */
public final class FileRowHolder {


	

	public LinearLayout rootLayout;
	
	public RelativeLayout mainLayout;
	public TextView title;
	public TextView subtitle;
	public ImageButton moreButton;
	public MyImageView playView;
	public MyImageView secondPlayView;
	public MyImageView sharedIcon;
	public MyImageView secondSharedIcon;
	public RelativeLayout mainLayoutAlt;
	public TextView topTitle;
	public TextView topInfo;
	public ImageButton topMoreButton;
	public LinearLayout topLayout;
	/**
	 * Row type given at construction; values 0 to 3 select the grid layout.
	 */
	public int type;
	public View placeHolder;
	/**
	 * Copies adaptiveTheme once, so a later theme change does not update an existing holder.
	 */
	public boolean twoColumns;
	public Button playNowButtonAlt;
	public LinearLayout bottomLayout;
	/**
	 * Folder path that the top menu button stores in MainActivity.menuPath before opening its
	 * dialog.
	 */
	public String path = "";
	public BubbleImageView icon;
	public BubbleImageView iconAlt;
	public TextView titleAlt;
	public TextView subtitleAlt;
	public ImageButton moreButtonAlt;
	public Button playNowButton;
	/**
	 * Still false when the constructor reads it, so construction always collapses the bottom
	 * layout to height 0.
	 */
	public boolean bottomBarShown = false;


	/**
	 * size is the grid cell size in pixels, menuType is passed to FolderMenuDialog, and bubble
	 * decides whether the icons get bubble resources.
	 */
	public FileRowHolder(final View row,boolean drawerLocked, final int type, int size, String currentPath,final int menuType, boolean bubble)  {
		this.type = type;
		path = currentPath;

		twoColumns = MainActivity.Theme.adaptiveTheme;
		placeHolder = row.findViewById(R.id.placeHolder2);

		title = (TextView) row.findViewById(R.id.checkedTextView1_content);
		subtitle = (TextView) row.findViewById(R.id.checkedTextView2_content);
		icon = (BubbleImageView) row.findViewById(R.id.file_icon);
		playView = (MyImageView) row.findViewById(R.id.playView);
		secondPlayView = (MyImageView) row.findViewById(R.id.playView2);
		sharedIcon = (MyImageView) row.findViewById(R.id.shared1);
		secondSharedIcon = (MyImageView) row.findViewById(R.id.shared2);
		sharedIcon.setVisibility(View.GONE);
		secondSharedIcon.setVisibility(View.GONE);
		moreButton = (ImageButton) row.findViewById(R.id.more);
		mainLayout = (RelativeLayout) row.findViewById(R.id.main);
		titleAlt = (TextView) row.findViewById(R.id.checkedTextView1_content2);
		subtitleAlt = (TextView) row.findViewById(R.id.checkedTextView2_content2);
		iconAlt = (BubbleImageView) row.findViewById(R.id.file_icon2);
		// The condensed font is applied only once it has been loaded, and each text view is
		// null-checked first.
		if (MainActivity.getInstance() != null) {
			if (MainActivity.getInstance().condensedLightFont != null) {
				if (subtitleAlt != null)
					subtitleAlt.setTypeface(MainActivity.getInstance().condensedLightFont);
				if (titleAlt != null)
					titleAlt.setTypeface(MainActivity.getInstance().condensedLightFont);
				if (subtitle != null)
					subtitle.setTypeface(MainActivity.getInstance().condensedLightFont);
				if (title != null)
					title.setTypeface(MainActivity.getInstance().condensedLightFont);
			}
		}
		if (title != null) {
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.Theme.songTextSize);
		}
		if (subtitle != null) {
			subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.Theme.subTextSize);
		}
		
		if (titleAlt != null) {
			titleAlt.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.Theme.songTextSize);
		}
		if (subtitleAlt != null) {
			subtitleAlt.setTextSize(TypedValue.COMPLEX_UNIT_SP, MainActivity.Theme.subTextSize);
		}
		moreButton.setVisibility(View.VISIBLE);
		
		icon.enabled = false;
		 iconAlt.enabled = false;
		 if (bubble) {
			 icon.setBubbleResources(MainActivity.Theme.cornerRadius, MainActivity.Theme.mediumBubbleRes); 
			 iconAlt.setBubbleResources(MainActivity.Theme.cornerRadius, MainActivity.Theme.mediumBubbleRes); 
		 }
		 

	

		moreButtonAlt = (ImageButton) row.findViewById(R.id.more2);
		mainLayoutAlt = (RelativeLayout) row.findViewById(R.id.main2);
		bottomLayout = (LinearLayout) row.findViewById(R.id.bot);
		rootLayout = (LinearLayout) row.findViewById(R.id.mainmain);
		rootLayout.setBackgroundColor(MainActivity.Theme.backgroundColor);
		// The top header views are looked up only when the drawer is locked; otherwise topLayout
		// and its children stay null.
		if (drawerLocked) {
			topLayout = (LinearLayout) row.findViewById(R.id.topMain);
			topTitle = (TextView) row.findViewById(R.id.folderNameTop);
			topTitle.setVisibility(View.GONE);
			topInfo = (TextView) row.findViewById(R.id.infoTop);
			topMoreButton = (ImageButton) row.findViewById(R.id.moreTop);
			topMoreButton.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Opens the menu only on ACTION_UP while the activity is active, placing it at
					// the raw touch Y minus the button height, e.g. 500 - 48 = 452. Returning
					// false lets the touch continue.
					if (MainActivity.getInstance().active && event.getAction() == MotionEvent.ACTION_UP) {
						MainActivity.getInstance().menuPath = path;
						FolderMenuDialog sortDialog = new FolderMenuDialog(MainActivity.getInstance(), (int) event.getRawY() - v.getHeight(), menuType);
						sortDialog.show();
					}
					return false;
				}
			});
		}


		// true for the grid row types 0 to 3
		boolean requestLayout = false;
		// List-style rows use the theme file icon, or, when colorEnabled is set, the shared cover
		// drawable if one exists; otherwise the layout's icon is kept.
		if (type != 2 && type != 3&& type != 0&& type != 1) {
			subtitle.setTextColor(MainActivity.Theme.secondaryTextColor);
			subtitleAlt.setTextColor(MainActivity.Theme.secondaryTextColor);
			if (!MainActivity.colorEnabled) {
				icon.setImageResource(MainActivity.Theme.fileIconRes);
				iconAlt.setImageResource(MainActivity.Theme.fileIconRes);
			}
			else {
				if (MainActivity.coverDrawable2 != null) {
					icon.setImageDrawable(MainActivity.coverDrawable2);
					iconAlt.setImageDrawable(MainActivity.coverDrawable2);

				}

			}
			
		}
		else {
			requestLayout = true;
			this.playNowButton = (Button) row.findViewById(R.id.playNow);
			this.playNowButtonAlt = (Button) row.findViewById(R.id.playNow2);
			if (MainActivity.getInstance() != null) {
				
				if (playNowButton != null) {
					playNowButton.setTypeface(MainActivity.getInstance().customTypeface);
				}
				if (playNowButtonAlt != null) {
					playNowButtonAlt.setTypeface(MainActivity.getInstance().customTypeface);
				}
			}

			// Icon height is size minus twice the horizontal margin, e.g. 300 - 2*16 = 268.
			// Without the adaptive theme the width matches that height; with it, each card instead
			// gets half the screen minus 1.5 margins, e.g. 1080/2 - 24 = 516.
			RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) icon.getLayoutParams();
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mainLayoutAlt.getLayoutParams();

			if (iconParams != null)
				iconParams.height = size - (MainActivity.Theme.horizontalMargin * 2);
			if (!MainActivity.Theme.adaptiveTheme) {
				if (iconParams != null)
					iconParams.width = size - (MainActivity.Theme.horizontalMargin * 2);
			}
			else {
				if (params != null) {
					params.width = MainActivity.Theme.screenWidth / 2 - (int) (MainActivity.Theme.horizontalMargin * 1.5);
				}
				if (params2 != null) {
					params2.width = MainActivity.Theme.screenWidth / 2 - (int) (MainActivity.Theme.horizontalMargin * 1.5);
				}
				
			}
			
			// One params object is shared by all four image views, so a later change to it affects
			// each of them.
			icon.setLayoutParams(iconParams);
			iconAlt.setLayoutParams(iconParams);
			playView.setLayoutParams(iconParams);
			secondPlayView.setLayoutParams(iconParams);
			// Title line count follows the theme's column count.
			title.setLines(MainActivity.Theme.columnCount);
			titleAlt.setLines(MainActivity.Theme.columnCount);
			mainLayout.setLayoutParams(params);
			mainLayoutAlt.setLayoutParams(params2);

		}

		// Params are read again because the grid branch may have replaced them.
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mainLayoutAlt.getLayoutParams();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();
		RelativeLayout.LayoutParams paramsTop = null;
		if (topLayout != null) {
			paramsTop = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
		}
		// In adaptive grid rows the main card has a full outer left margin and a half inner one,
		// and the alt card is mirrored, so the gap between the cards is one full margin, e.g. 8 +
		// 8 = 16 for a margin of 16. All other rows use half margins on every side.
		if (MainActivity.Theme.adaptiveTheme && requestLayout) {
			params.setMargins(MainActivity.Theme.horizontalMargin, (int) (MainActivity.Theme.verticalMargin / 2d), (int) (MainActivity.Theme.horizontalMargin / 2d),
					(int) (MainActivity.Theme.verticalMargin / 2d));
			params2.setMargins((int) (MainActivity.Theme.horizontalMargin / 2d), (int) (MainActivity.Theme.verticalMargin / 2d), MainActivity.Theme.horizontalMargin, (int) (MainActivity.Theme.verticalMargin / 2d));
			if (topLayout != null && paramsTop != null) {
				paramsTop.setMargins((int) (MainActivity.Theme.horizontalMargin / 2d), (int) (MainActivity.Theme.verticalMargin / 2d), MainActivity.Theme.horizontalMargin, (int) (MainActivity.Theme.verticalMargin / 2d));

			}
		}
		else {
			if (params != null) {
				params.setMargins((int) (MainActivity.Theme.horizontalMargin / 2d), (int) (MainActivity.Theme.verticalMargin / 2d), (int) (MainActivity.Theme.horizontalMargin / 2d),
						(int) (MainActivity.Theme.verticalMargin / 2d));
			}
			if (params2 != null) {
				params2.setMargins((int) (MainActivity.Theme.horizontalMargin / 2d), (int) (MainActivity.Theme.verticalMargin / 2d), (int) (MainActivity.Theme.horizontalMargin / 2d),
						(int) (MainActivity.Theme.verticalMargin / 2d));
			}
			if (topLayout != null && paramsTop != null) {
				paramsTop.setMargins((int) (MainActivity.Theme.horizontalMargin / 2d), (int) (MainActivity.Theme.verticalMargin / 2d), (int) (MainActivity.Theme.horizontalMargin / 2d),
						(int) (MainActivity.Theme.verticalMargin / 2d));
			}
		}

		mainLayout.setLayoutParams(params);
		mainLayoutAlt.setLayoutParams(params2);

		// The card resource is set first so that a colorEnabled background color set afterwards
		// replaces it.
		mainLayout.setBackgroundResource(MainActivity.Theme.cardBackgroundRes);
		mainLayoutAlt.setBackgroundResource(MainActivity.Theme.cardBackgroundRes);

		title.setTextColor(MainActivity.Theme.normalTextColorValue);
		titleAlt.setTextColor(MainActivity.Theme.normalTextColorValue);

		if (MainActivity.colorEnabled) {
			mainLayout.setBackgroundColor(MainActivity.fixedSizeMode);
			mainLayoutAlt.setBackgroundColor(MainActivity.fixedSizeMode);

			title.setTextColor(MainActivity.textColor);
			titleAlt.setTextColor(MainActivity.textColor);
		}

		// The handle icon comes from the theme, or from the shared background drawable when colors
		// are enabled.
		if (!MainActivity.colorEnabled) {
			moreButton.setImageResource(MainActivity.Theme.handleIconRes);
			moreButtonAlt.setImageResource(MainActivity.Theme.handleIconRes);
		}
		else {
			moreButton.setImageDrawable(MainActivity.backgroundDrawable);
			moreButtonAlt.setImageDrawable(MainActivity.backgroundDrawable);

		}

		// Styles the top header the same way as the cards, using the color values or the theme
		// values.
		if (drawerLocked) {
			if (MainActivity.colorEnabled) {
				topMoreButton.setImageDrawable(MainActivity.backgroundDrawable);
				topTitle.setTextColor(MainActivity.textColor);
				topInfo.setTextColor(MainActivity.textColor);
				if (topLayout != null) {
					topLayout.setLayoutParams(paramsTop);
					topLayout.setBackgroundColor(MainActivity.fixedSizeMode);
				}

			}
			else {
				topLayout.setBackgroundResource(MainActivity.Theme.cardBackgroundRes);
				topMoreButton.setImageResource(MainActivity.Theme.handleIconRes);
				topTitle.setTextColor(MainActivity.Theme.normalTextColorValue);
				topInfo.setTextColor(MainActivity.Theme.secondaryTextColor);
				if (topLayout != null) {
					topLayout.setLayoutParams(paramsTop);
				}
			}
		}
		
		
		
		
		
		
		
		// A shown bottom bar is 68 sp converted to pixels, e.g. 136 px at a scaled density of 2.
		// Otherwise its height is 0 so it takes no space.
		if (bottomBarShown && MainActivity.getInstance() != null) {
			LinearLayout.LayoutParams paramsAlt = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
			if (paramsAlt != null) {
				paramsAlt.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 68, MainActivity.getInstance().activity.getResources().getDisplayMetrics());
			}
			bottomLayout.setLayoutParams(paramsAlt);
			bottomLayout.setBackgroundResource(MainActivity.Theme.cardBackgroundRes);
		}
		else {
			LinearLayout.LayoutParams paramsAlt = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
			if (paramsAlt != null) {
				paramsAlt.height = 0;
			}
			bottomLayout.setLayoutParams(paramsAlt);
		}

		// Each of these listeners returns false, so touches are never consumed here and still
		// reach the views' other handlers and the list.
		mainLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		mainLayoutAlt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		icon.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

	iconAlt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;

			}

		});

		playView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		secondPlayView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

	}
}
