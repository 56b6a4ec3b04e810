/*
 * Shows ticket details by giving the layout's ListView a TicketDetailsAdapter built with this
 * activity, under a titled bar.
 */
package com.solrotro.yuliang;

import android.os.Bundle;
import android.widget.ListView;

import com.solrotro.adapter.TicketDetailsAdapter;

public class TicketDetailsActicity extends BaseActivity {

	private ListView lv_details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_details_acticity);
		setTitleBar("粮票明细");
		InitView();
	}

	private void InitView() {
		lv_details = (ListView) findViewById(R.id.lv_details);
		TicketDetailsAdapter ticketDetailsAdapter = new TicketDetailsAdapter(this);
		lv_details.setAdapter(ticketDetailsAdapter);
	}
}
