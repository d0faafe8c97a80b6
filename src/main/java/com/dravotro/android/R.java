package com.dravotro.android;

public final class R {
	public static final class id {
		public static final int bottom = 0x7f0f003c;

		public static final int center = 0x7f0f003d;

		public static final int top = 0x7f0f0045;
	}

	public static final class attr {

		/**
		 * The gravity of the gallery.
		 */
		public static final int dravoTro_gravity = 0x7f010217;

		/**
		 * The duration of animations.
		 */
		public static final int dravoTro_animationDuration = 0x7f010218;

		/**
		 * Alpha value of unselected items.
		 */
		public static final int dravoTro_unselectedAlpha = 0x7f010219;

		/**
		 * Spacing between items.
		 */
		public static final int dravoTro_spacing = 0x7f01021a;

		/**
		 * Scale of the selected item.
		 */
		public static final int dravoTro_selectedScale = 0x7f01021b;

		/**
		 * Scaling reference of items.
		 */
		public static final int dravoTro_scalePivot = 0x7f01021c;
	};

	public static final class styleable {

		/**
		 * Attributes that can be used with a DravoTro.
		 */
		public static final int[] DravoTro = { 0x7f010217, 0x7f010218, 0x7f010219, 0x7f01021a,
				0x7f01021b, 0x7f01021c };

		public static final int DravoTro_dravoTro_gravity = 0;
		public static final int DravoTro_dravoTro_animationDuration = 1;
		public static final int DravoTro_dravoTro_unselectedAlpha = 2;
		public static final int DravoTro_dravoTro_spacing = 3;
		public static final int DravoTro_dravoTro_selectedScale = 4;
		public static final int DravoTro_dravoTro_scalePivot = 5;

	};

};
