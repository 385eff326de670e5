/*
 * Lists the price tiers of one product line, using the PriceList array list passed as the "DATA"
 * extra and the "TITLE" extra as the heading. Each row shows the lower and upper range with a unit
 * chosen by measure method, and either the price or a text for a negotiable price.
 */
package com.belbevel.www;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrolix.www.basic.BasicActivity;
import com.cylelio.utils.ViewHolderUtils;
import com.garvito.www.bean.PriceList;

import java.util.ArrayList;

/**
 * 描 述： 列出一个产品线下的价格明细
 */
public class LineDetailActivity extends BasicActivity {

	private ListView mListView;
	private ArrayList<PriceList> prices;


	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_line_detail;
	}

	@Override
	protected void findViews() {
		mListView = (ListView) findViewById(R.id.list_content);
	}

	@Override
	protected void initData() {
		// The adapter reads this list directly, both for its row count and for each row.
		prices = getIntent().getParcelableArrayListExtra("DATA");
		String title = getIntent().getStringExtra("TITLE");
		((TextView)findViewById(R.id.tv_title)).setText(title);

	}

	@Override
	protected void initViews() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		PriceAdapter mAdapter = new PriceAdapter();
		mListView.setAdapter(mAdapter);
	}


	class PriceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return prices.size();
		}

		/**
		 * Returns null and 0; getView indexes prices by position itself rather than using these.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused as is; ViewHolderUtils looks up the text views on it.
				convertView = getLayoutInflater().inflate(R.layout.list_item_price, null);
			}
			TextView tv_rang_a = ViewHolderUtils.get(convertView, R.id.tv_rang_a);
			TextView tv_rang_b = ViewHolderUtils.get(convertView, R.id.tv_rang_b);
			TextView tv_price_unit = ViewHolderUtils.get(convertView, R.id.tv_price_unit);

			PriceList priceList = prices.get(position);

			// "WEIGHT" selects tonnes; any other method value shows cubic metres.
			boolean isHeavy = priceList.getmeasureMethod().equals("WEIGHT");
			String unit;
			if (isHeavy) {
				unit = "吨";
			} else {
				unit = "m³";
			}

			tv_rang_a.setText(getFormatNumber(priceList.getweightRangeA(), 0) + unit);

			tv_rang_b.setText(getFormatNumber(priceList.getweightRangeB(), 0) + unit);

			// The cast truncates, so a price of 0.5 becomes 0 and shows the negotiable text
			// instead of a number.
			if ((int)priceList.getPrice() == 0) {
				tv_price_unit.setText("面议");
			} else {
				tv_price_unit.setText("¥" + getFormatNumber(priceList.getPrice(), 0));
			}
			return convertView;
		}
	}
}
