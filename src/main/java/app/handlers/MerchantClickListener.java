/*
 * Handles clicks on the merchant list screen. Action 0 marks navigatingToSearch and finishes the
 * activity. Any other action reveals further merchant rows through rowVisible and currentPage,
 * then refreshes via MerchantUpdater: action 0 on the UI thread and action 1 on a new thread.
 */
package app.handlers;

import android.view.View;

import com.lordedor.indojek.ChooseMerchant;

public final class MerchantClickListener implements View.OnClickListener
{
	public final ChooseMerchant merchantActivity;
	public final int action;
	
	@Override
	public final void onClick(View v)
	{
		switch(action)
		{
			case 0:
			{
				try
				{
					merchantActivity.navigatingToSearch = Boolean.TRUE;
				}
				catch(Exception e)
				{
					
				}
				
				merchantActivity.finish();
				
				break;
			}
			default:
			{
				// With 25 merchants at currentPage 10, a click shows rows 10–19 and moves to 20.
				// The next click finds 5 left, marks all 25 visible, sets 25 and hides the panel.
				// Later clicks do nothing, and exactly ten remaining takes the else branch.
				if(merchantActivity.merchants.length > merchantActivity.currentPage)
				{
					if(merchantActivity.merchants.length - merchantActivity.currentPage > 10)
					{
						for(int x = merchantActivity.currentPage; x < merchantActivity.currentPage + 10; x++)
						{
							merchantActivity.merchants[x].rowVisible = 1;
						}
						
						merchantActivity.currentPage += 10;
					}
					else
					{
						int merchantLen = merchantActivity.merchants.length;
						
						for(int x = 0; x < merchantLen; x++)
						{
							merchantActivity.merchants[x].rowVisible = 1;
						}
						
						merchantActivity.currentPage = merchantActivity.merchants.length;
						
						merchantActivity.showMorePanel.setVisibility(View.GONE);
					}
					
					merchantActivity.navigatingToSearch = false;
					
					merchantActivity.runOnUiThread(new MerchantUpdater(merchantActivity, 0));
					
					new Thread(new MerchantUpdater(merchantActivity, 1)).start();
				}
			}
		}
	}
	
	public MerchantClickListener(ChooseMerchant merchantActivity, int clickAction)
	{
		this.action = clickAction;
		this.merchantActivity = merchantActivity;
	}
}
