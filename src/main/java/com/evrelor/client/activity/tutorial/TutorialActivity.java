package com.evrelor.client.activity.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.evrelor.client.R;
import com.priretec.fwk.ui.actionBar.ActionBarListener;
import com.priretec.fwk.ui.actionBar.ActionBarManager;
import com.priretec.fwk.ui.actionBar.MyActionBar;
import com.priretec.fwk.ui.viewPager.MyViewPagerAdapter;
import com.priretec.fwk.ui.viewPager.MyViewPagerHeaderControl;
import com.evrelor.client.webservice.utils.StreamUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TutorialActivity extends FragmentActivity implements ActionBarListener
{
	private static ViewPager viewPager;
	private static MyViewPagerAdapter pagerAdapter;
	private static List<String> pageTitles;
	private static List<String> pageBodies;
	private static int startPage = 0;
	/**
	 * Set in onCreate: "fr" and "es" are used when the locale matches; any other locale sets it
	 * back to "en".
	 */
	private static String language = "en";
	private static AssetManager assets;
	
	public static void start(Activity activity, int startPageNumber)
	{
		startPage = startPageNumber;
		activity.startActivityForResult(new Intent(activity.getApplicationContext(), TutorialActivity.class), 900);
	}
	
	/**
	 * For example, language "fr" and page 2 give "html/fr/tutorial/page_2.html". Any read failure
	 * yields "", so the page is still added with an empty body.
	 */
	private String loadPageHtml(int pageNumber)
	{
		// Get the html path
		String path = "html/" + language + "/tutorial/page_" + pageNumber + ".html";
		String content = "";
		
		try
		{
			// Read file content
			content = StreamUtils.readResponse(assets.open(path));
		}
		catch (Exception e)
		{
			// Missing or unreadable page: keep empty content
		}
		
		return content;
	}
	
	private void loadPages()
	{
		int i = 0;
		
		// Initialize
		pageTitles = new ArrayList<String>();
		pageBodies = new ArrayList<String>();
		
		// Load page title and body for all pages
		int pageTitlesId = super.getResources().getIdentifier("tutorial_page_" + i + "_title", "string", super.getPackageName());
		
		// Pages are found by consecutive ids tutorial_page_0_title, tutorial_page_1_title, and so
		// on. getIdentifier returns 0 for the first missing one, so a gap ends the list. Every
		// title gets exactly one body, so both lists stay the same length.
		while (pageTitlesId != 0)
		{
			// Add page title
			pageTitles.add(super.getString(pageTitlesId));
			
			// Load content from html
			pageBodies.add(this.loadPageHtml(i));
			
			// Next page
			i++;
			pageTitlesId = super.getResources().getIdentifier("tutorial_page_" + i + "_title", "string", super.getPackageName());
		}
	}
	
	private void setupPager()
	{
		// Get view pager
		viewPager = (ViewPager)super.findViewById(R.id.tutorial_view_pager);
		
		pagerAdapter = new MyViewPagerAdapter(this, super.getSupportFragmentManager());
		
		// Setup pager adapter
		if (pageTitles != null && pageBodies != null)
		{
			for (int i = 0; i < pageTitles.size(); i++)
			{
				// Define step pager fragment
				pagerAdapter.addPage(i, pageTitles.get(i), TutorialPageFragment.class);
				
				// Get fragment
				TutorialPageFragment fragment = (TutorialPageFragment)pagerAdapter.getPage(i);
				
				// Set text
				fragment.setHtmlContent(pageBodies.get(i));
				
				fragment.setHeaderVisible(true);
			}			
		}

		// The adapter must be set before setCurrentItem, since the pager cannot move to a page it
		// does not have yet. The indicator is attached last, once the pager has its pages.
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(startPage);
		
		// Setup pager indicator
		MyViewPagerHeaderControl pagerIndicator = (MyViewPagerHeaderControl)super.findViewById(R.id.tutorial_pager_indicator);
		pagerIndicator.setViewPager(viewPager);		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.screen_tutorial);

		// Setup the action bar
		ActionBarManager.getInstance().setActionBar((MyActionBar)super.findViewById(R.id.tutorial_action_bar));
		ActionBarManager.getInstance().setListener(this);
		ActionBarManager.getInstance().setBackVisible(true);
		ActionBarManager.getInstance().setLogoVisible(false);
		ActionBarManager.getInstance().setTitle(super.getResources().getString(R.string.tutorial_action_bar_label));
		ActionBarManager.getInstance().refresh();
		
		// Get language code
		String languageCode = Locale.getDefault().getLanguage();
		
		// Check if translation exists
		if (languageCode.equalsIgnoreCase("fr"))
		{
			// French language pack
			language = "fr";
		}
		else if (languageCode.equalsIgnoreCase("es"))
		{
			// Spanish language pack
			language = "es";
		}
		else
		{
			// Default language pack
			language = "en";
		}
		
		// Get asset manager
		assets = super.getAssets();
		
		// Load pages
		this.loadPages();
		
		// Setup the pager
		this.setupPager();
	}
	
	@Override
	public void onBackPressed()
	{
		// No result is set, so the caller receives RESULT_CANCELED.
		super.finish();
	}

	@Override
	public void onActionBarItemSelected(Integer menuOptionId)
	{
	}

	@Override
	public void onActionBarHome()
	{
	}

	@Override
	public void onActionBarBack()
	{
		// Go back
		this.onBackPressed();
	}
}
