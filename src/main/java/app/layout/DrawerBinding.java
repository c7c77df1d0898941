/*
 * Binds the side drawer subtree. The private constructor requires twenty item views by id, so a
 * DrawerBinding exists only once all of them were found. bind is the public entry point, and
 * ActivityBinding calls it with the view under id drawer.
 */
package app.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import app.databinding.BindingViews;
import jp.velvoto.android.R;

/**
 * View binding of layout drawer_main, the side drawer: its items, and switchView, which shows
 * whether a passcode is set (the passcode row itself opens the lock screen).
 */
public final class DrawerBinding {
    /**
     * The constructor casts the root to ScrollView; a different root throws ClassCastException.
     */
    public final ScrollView root;
    public final ImageView close;
    public final TextView search;
    public final TextView articleSeason;
    public final TextView articleSpot;
    public final TextView articleColumn;
    public final TextView articleCampaign;
    public final TextView articlePickup;
    public final TextView articleRecommended;
    public final TextView prefHotelAreas;
    public final TextView prefRoutes;
    public final TextView prefSpots;
    public final TextView prefRoads;
    public final TextView prefCoupons;
    public final TextView prefReservations;
    public final TextView themes;
    public final TextView hotelGroups;
    public final LinearLayout passcode;
    public final Switch switchView;
    public final TextView location;
    public final TextView privacy;

    /**
     * All lookups run inside the constructor and assign final fields. An exception from any of
     * them leaves no partly filled object behind.
     */
    private DrawerBinding(View view) {
        this.root = (ScrollView) view;
        // Assigning the result to a typed field inserts a cast, so a view of another class under
        // the id throws ClassCastException here.
        this.close = BindingViews.require(view, R.id.drawer_close);
        this.search = BindingViews.require(view, R.id.drawer_search);
        this.articleSeason = BindingViews.require(view, R.id.drawer_article_season);
        this.articleSpot = BindingViews.require(view, R.id.drawer_article_spot);
        this.articleColumn = BindingViews.require(view, R.id.drawer_article_column);
        this.articleCampaign = BindingViews.require(view, R.id.drawer_article_campaign);
        this.articlePickup = BindingViews.require(view, R.id.drawer_article_pickup);
        this.articleRecommended = BindingViews.require(view, R.id.drawer_article_recommended);
        // Field names are mapped from ids by hand, for example drawer_pref_hotelareas to
        // prefHotelAreas. A renamed id fails the build here, while a kept id whose view left the
        // layout fails at bind time.
        this.prefHotelAreas = BindingViews.require(view, R.id.drawer_pref_hotelareas);
        this.prefRoutes = BindingViews.require(view, R.id.drawer_pref_routes);
        this.prefSpots = BindingViews.require(view, R.id.drawer_pref_spots);
        this.prefRoads = BindingViews.require(view, R.id.drawer_pref_roads);
        this.prefCoupons = BindingViews.require(view, R.id.drawer_pref_coupons);
        this.prefReservations = BindingViews.require(view, R.id.drawer_pref_reservations);
        this.themes = BindingViews.require(view, R.id.drawer_themes);
        this.hotelGroups = BindingViews.require(view, R.id.drawer_hotel_groups);
        this.passcode = BindingViews.require(view, R.id.drawer_passcode);
        this.switchView = BindingViews.require(view, R.id.drawer_passcode_switch);
        this.location = BindingViews.require(view, R.id.drawer_location);
        this.privacy = BindingViews.require(view, R.id.drawer_privacy);
    }

    /**
     * Adds nothing to the constructor, so it fails in the same ways.
     */
    public static DrawerBinding bind(View view) {
        return new DrawerBinding(view);
    }
}
