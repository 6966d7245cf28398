/*
 * Gson model of the settings answer, read by reflection into a tree. The root holds one Values,
 * which holds flags, URLs and counts, an optional Crosspromotion with its Buttons, and an optional
 * list of BillingPoint entries. Apart from what BillingPoint inherits, the types declared here
 * have no setters, so data enters only through Gson and leaves through the getters. Each getter
 * returns the stored object or list itself, so a caller that changes a returned list changes the
 * model.
 */
package com.talrator.common;

import java.util.ArrayList;

/**
 * Gson model of the settings server's answer: {"settings": {...}}. Field names are the JSON
 * names, so Gson maps them without annotations. Absent fields keep Java's defaults (false, 0,
 * null).
 */
public class SettingsData
{
	/**
	 * Null when the answer has no "settings" key, so callers of getSettings must check it before
	 * reading any value.
	 */
	private Values settings;

	public Values getSettings()
	{
		return settings;
	}

	/**
	 * The "settings" object.
	 */
	public static class Values
	{
		private boolean is_activated;
		private boolean new_version_available;
		private String new_version_url;
		private String new_version_image;
		private String new_version_size;
		private int update_interval;
		private boolean evaluation_expired;
		private boolean init_channel_sdk;
		private boolean init_channel_ads;
		private boolean cmcc_passed;
		private boolean leaderboard_activated;
		private boolean thirdpresence_video_ads_activated;
		private String events_update_url;
		private String events_error_url;
		private String events_check_url;
		private String events_billingresult_url;
		private String events_buttonpress_url;
		private Crosspromotion crosspromotion;
		private ArrayList<BillingPoint> billing_points;

		public boolean isIs_activated()
		{
			return is_activated;
		}

		public boolean isNew_version_available()
		{
			return new_version_available;
		}

		public String getNew_version_url()
		{
			return new_version_url;
		}

		public String getNew_version_image()
		{
			return new_version_image;
		}

		public String getNew_version_size()
		{
			return new_version_size;
		}

		public int getUpdate_interval()
		{
			return update_interval;
		}

		public boolean isEvaluation_expired()
		{
			return evaluation_expired;
		}

		public boolean isInit_channel_sdk()
		{
			return init_channel_sdk;
		}

		public boolean isInit_channel_ads()
		{
			return init_channel_ads;
		}

		public boolean isCmcc_passed()
		{
			return cmcc_passed;
		}

		public boolean isLeaderboard_activated()
		{
			return leaderboard_activated;
		}

		public boolean isThirdpresence_video_ads_activated()
		{
			return thirdpresence_video_ads_activated;
		}

		public String getEvents_update_url()
		{
			return events_update_url;
		}

		public String getEvents_error_url()
		{
			return events_error_url;
		}

		public String getEvents_check_url()
		{
			return events_check_url;
		}

		public String getEvents_billingresult_url()
		{
			return events_billingresult_url;
		}

		public String getEvents_buttonpress_url()
		{
			return events_buttonpress_url;
		}

		/**
		 * Null when the answer has no cross promotion.
		 */
		public Crosspromotion getCrosspromotion()
		{
			return crosspromotion;
		}

		/**
		 * Null when the answer has no billing_points.
		 */
		public ArrayList<BillingPoint> getBilling_points()
		{
			return billing_points;
		}
	}

	/**
	 * What CrossPromotion shows as a dialog: title becomes the dialog title, text its message, and
	 * each entry of buttons one stacked button, in list order.
	 */
	public static class Crosspromotion
	{
		private int id;
		private int type;
		private String title;
		private String text;
		/**
		 * Null when the answer omits the key; CrossPromotion then still shows the dialog, with no
		 * buttons.
		 */
		private ArrayList<Button> buttons;

		public int getId()
		{
			return id;
		}

		public int getType()
		{
			return type;
		}

		public String getTitle()
		{
			return title;
		}

		public String getText()
		{
			return text;
		}

		public ArrayList<Button> getButtons()
		{
			return buttons;
		}
	}

	public static class Button
	{
		private int location;
		private int type;
		private String text;
		/**
		 * CrossPromotion passes this to Uri.parse for an ACTION_VIEW intent when the button is
		 * pressed; a failure there is reported by its catch, and the dialog still closes.
		 */
		private String url;

		public int getLocation()
		{
			return location;
		}

		public int getType()
		{
			return type;
		}

		public String getText()
		{
			return text;
		}

		public String getUrl()
		{
			return url;
		}
	}

	/**
	 * One entry of billing_points, handed to the biller as it is.
	 */
	public static class BillingPoint extends com.talrator.billing.BillingPoint
	{
	}
}
