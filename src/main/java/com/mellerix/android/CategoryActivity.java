/*
 * Screen for one category, which is passed as a JSON extra. It shows a header image, an expandable
 * list of subcategories and a list of promotions loaded in the background. Tapping a subcategory
 * that has no children, or any child, opens ProductListActivity with a filter set to that
 * category. Each resume rebuilds the options menu so that the notification and cart badges show
 * current counts. Order, login and user state come from the ApplicationHelper singleton.
 */
package com.mellerix.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.helper.HelperInterface;
import com.evnoza.common.helper.OrderHelper;
import com.evnoza.common.model.Category;
import com.evnoza.common.model.Common;
import com.evnoza.common.model.FilterApply;
import com.evnoza.common.model.Order;
import com.evnoza.common.model.Promotion;
import com.evnoza.common.util.ApplicationUtil;
import com.evnoza.common.util.HttpInvoker;
import com.evnoza.common.util.PreferenceUtil;
import com.mellerix.android.adapter.CategoryPromotionAdapter;
import com.mellerix.android.adapter.SubCategoryAdapter;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.List;

public class CategoryActivity extends AppCompatActivity implements HelperInterface
{

	/**
	 * Parsed from the "category" extra in onCreate. When it is null, for example because the extra
	 * is missing, the list, image and promotion request are never set up.
	 */
	private Category category;
	private ExpandableListView expandableListView;
	private SubCategoryAdapter subCategoryAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Assumes that setSupportActionBar has just produced a non-null bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		String categoryJSON = getIntent().getStringExtra("category");
		category = new Gson().fromJson(categoryJSON, Category.class);

		if (category != null)
		{
			getSupportActionBar().setTitle(category.getName());

			ImageView imageViewCategory = (ImageView) findViewById(R.id.img_category);

			if (category.getImages() != null && !category.getImages().isEmpty())
			{
				// Only the first image is used, resized to 700 by 350.
				String img = category.getImages().get(0).getImage();
				Picasso.with(this).load(img).resize(700,350).into(imageViewCategory);
			} else
				imageViewCategory.setImageResource(R.drawable.img_placeholder_rect);

			expandableListView = (ExpandableListView) findViewById(R.id.expandable_list_view);

			subCategoryAdapter = new SubCategoryAdapter(CategoryActivity.this, category.getCategories());
			expandableListView.setAdapter(subCategoryAdapter);
			// Re-run after each group expands or collapses, as well as after the adapter is set.
			ApplicationUtil.setListViewHeight(expandableListView);

			expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
			{
				@Override
				public void onGroupCollapse(int groupPosition)
				{
					ApplicationUtil.setListViewHeight(expandableListView);
				}
			});

			expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
			{
				@Override
				public void onGroupExpand(int groupPosition)
				{
					ApplicationUtil.setListViewHeight(expandableListView);
				}
			});

			expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
			{
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
				{
					// A group that has subcategories only logs. Returning false lets the list
					// expand it. A group without subcategories opens its products.
					if (category.getCategories().get(groupPosition).getCategories() != null && category.getCategories().get(groupPosition).getCategories().size() > 0)
					{
						Log.d("CategoryDev", "Category Expanding : " + category.getCategories().get(groupPosition).getName());
					} else
					{
						Log.d("CategoryDev", "Category : " + category.getCategories().get(groupPosition).getName());
						startProductList(category.getCategories().get(groupPosition));
					}
					return false;
				}
			});

			expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
			{
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
				{
					Log.d("CategoryDev", "Category : " + category.getCategories().get(groupPosition).getCategories().get(childPosition).getName());
					// The child index selects from the tapped group's own subcategory list.
					startProductList(category.getCategories().get(groupPosition).getCategories().get(childPosition));
					return false;
				}
			});

			// The promotion request starts only after the category has parsed, because the request
			// needs its id.
			new GetPromotionTask().execute();
		}
	}

	/**
	 * The parameter hides the category field. The filter sent to the product list carries only
	 * this category's id, and the name is passed under the "titile" key.
	 */
	private void startProductList(Category category)
	{
		Intent productIntent = new Intent(CategoryActivity.this, ProductListActivity.class);
		FilterApply apply = new FilterApply();
		apply.setCategory(category.getId());
		productIntent.putExtra("filterApply", new Gson().toJson(apply));
		productIntent.putExtra("titile", category.getName());
		startActivity(productIntent);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Invalidating the menu makes onPrepareOptionsMenu run again, so the badges pick up counts
		// changed on other screens.
		ActivityCompat.invalidateOptionsMenu(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_common, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item_notification = menu.findItem(R.id.action_notification);
		MenuItem item_cart = menu.findItem(R.id.action_cart);
		long notificationCount = PreferenceUtil.getUnreadNotifications(this).intValue();
		if (notificationCount >= 0)
		{
			// The item is replaced with a badge layout. Taps on an action view go to the view, not
			// to onOptionsItemSelected, so the view gets its own listener.
			item_notification.setActionView(R.layout.layout_badge);
			item_notification.expandActionView();
			View view = item_notification.getActionView();
			TextView txtCount = (TextView) view.findViewById(R.id.txt_badge);
			txtCount.setText(String.valueOf(notificationCount));
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startActivity(new Intent(CategoryActivity.this, NotificationActivity.class));
				}
			});
		} else
		{
			// Clears any badge view and leaves a plain menu item.
			item_notification.setActionView(null);
			item_notification.expandActionView();
		}

		Order order = getHelper().getOrder();
		if (order != null && order.getSubOrders() != null && order.getSubOrders().size() >= 0)
		{
			// The badge shows the count from OrderHelper, not the size of this order's sub-order
			// list.
			long cartCount = OrderHelper.getSuborderCount();

			item_cart.setActionView(R.layout.layout_cart_badge);
			item_cart.expandActionView();
			View view = item_cart.getActionView();
			TextView txtCount = (TextView) view.findViewById(R.id.txt_badge);
			txtCount.setText(String.valueOf(cartCount));
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startActivity(new Intent(CategoryActivity.this, CartActivity.class).putExtra("option", "cart"));
				}
			});
		} else
		{
			item_cart.setActionView(null);
			item_cart.expandActionView();
		}
		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			// Home closes this screen rather than building an up navigation.
			case android.R.id.home:
				finish();
				break;
			case R.id.action_search:
				startActivity(new Intent(CategoryActivity.this, SearchActivity.class));
				break;
			case R.id.action_cart:
				showCart("cart");
				break;
			case R.id.action_notification:
				startActivity(new Intent(CategoryActivity.this, NotificationActivity.class));
				break;

		}

		// Every case, including the handled ones, still passes the item on to super.
		return super.onOptionsItemSelected(item);
	}

	private void showCart(String option)
	{
		// When the user is not logged in, SignInActivity opens with the same "option" extra.
		if (getHelper().getAppDetails().isLogin(this))
		{
			startActivity(new Intent(this, CartActivity.class).putExtra("option", option));
		} else
		{
			showLogin(option);
		}
	}

	private void showLogin(String option)
	{
		startActivity(new Intent(this, SignInActivity.class).putExtra("option", option));
	}


	@Override
	public ApplicationHelper getHelper()
	{
		return ApplicationHelper.getInstance();
	}


	private class GetPromotionTask extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * Filled in the background and read in onPostExecute. It stays null when the request
		 * fails.
		 */
		private List<Promotion> promotions;

		@Override
		protected Boolean doInBackground(Void... params)
		{
			Promotion promotion = new Promotion();
			// The request carries only the category id and is sent as JSON in a "GetPromotion"
			// envelope.
			promotion.setCatId(category.getId());
			Common common = new Common();
			common.setApiName("GetPromotion");
			common.setRequest(new Gson().toJson(promotion));
			HttpInvoker invoker = new HttpInvoker();
			try
			{
				Common response = invoker.loadFromNetwork(CategoryActivity.this, common);
				// Any non-null response counts as success, even if parsing gives null, so
				// onPostExecute also checks the list.
				if (response != null)
				{
					Type type = new TypeToken<List<Promotion>>() {}.getType();
					promotions = new Gson().fromJson(response.getResponse(), type);
					return true;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean isSucess)
		{
			// The promotion list is built only for a non-empty result. Otherwise only a log line
			// is written.
			if (isSucess && promotions != null && promotions.size() > 0)
			{
				RecyclerView recyclerViewPromotions = (RecyclerView) findViewById(R.id.recycler_view_promotions);
				recyclerViewPromotions.setLayoutManager(new LinearLayoutManager(CategoryActivity.this));
				// Nested scrolling is on from Android M and off on earlier versions.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					recyclerViewPromotions.setNestedScrollingEnabled(true);
				else
					recyclerViewPromotions.setNestedScrollingEnabled(false);
				CategoryPromotionAdapter categoryPromotionAdapter = new CategoryPromotionAdapter(CategoryActivity.this);
				recyclerViewPromotions.setAdapter(categoryPromotionAdapter);
				// The adapter starts empty and gets the loaded promotions through swap.
				categoryPromotionAdapter.swap(promotions);
			} else
				Log.d("CategoryDev", "error in loading promotions");
		}
	}
}
