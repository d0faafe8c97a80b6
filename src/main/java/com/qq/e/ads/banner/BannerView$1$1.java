/*
 * Runnable that finishes banner setup once a POFactory is available: it builds the delegate from
 * the owner's activity, ad size and IDs, attaches an ADListenerAdapter and adds the delegate's
 * view. It then reapplies stored settings and replays queued loads. A null factory skips all
 * setup, any Throwable is logged, and access$3700 is called with true either way.
 */
package com.qq.e.ads.banner;

import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.util.GDTLogger;

class BannerView$1$1 implements Runnable {
	private BannerView$1 owner;
	private POFactory factory;

	BannerView$1$1(BannerView$1 owner, POFactory factory) {
		this.owner = owner;
		this.factory = factory;
	}

	@Override
	public void run() {
		try {
			if (this.factory != null) {
				// Every later step reads this delegate through owner.bannerView, so it must be
				// assigned first.
				this.owner.bannerView.delegate = this.factory.getBannerView(this.owner.activity, this.owner.adSize, this.owner.appId, this.owner.posId);
				this.owner.bannerView.delegate.setAdListener(this.owner.bannerView.new ADListenerAdapter((byte) 0));
				this.owner.bannerView.addView(this.owner.bannerView.delegate.getView());
				BannerView.access$3700(this.owner.bannerView, true);
				// Apply settings that were requested before the core was ready
				if (this.owner.bannerView.downConfirmPolicy != null) {
					this.owner.bannerView.setDownConfirmPilicy(this.owner.bannerView.downConfirmPolicy);
				}

				if (this.owner.bannerView.refresh != null) {
					this.owner.bannerView.setRefresh(this.owner.bannerView.refresh);
				}

				if (this.owner.bannerView.rollAnimation != null) {
					this.owner.bannerView.setRollAnimation(this.owner.bannerView.rollAnimation);
				}

				if (this.owner.bannerView.showClose != null) {
					this.owner.bannerView.setShowClose(this.owner.bannerView.showClose);
				}

				// Replay loads that were queued before the core was ready
				while (this.owner.bannerView.pendingLoadCount-- > 0) {
					this.owner.bannerView.loadAD();
				}
			}

		} catch (Throwable throwable) {
			GDTLogger.e("Exception while init Banner Core", throwable);
		} finally {
			// This runs even when the factory is null or setup threw.
			BannerView.access$3700(this.owner.bannerView, true);
		}

	}
}
