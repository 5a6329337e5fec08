/*
 * A Runnable that, unless the user counts as old or as an old APK buy, classifies the install as
 * organic and reports it under the unknown_teldevex key. Both branches set BuyType.organic; the
 * vending-version check only picks between NOT_GP_ORGNIC and GP_ORGNIC. The call passes the built
 * utm source, with null for every optional argument. After reporting, it clears the holder's
 * pending field.
 */
package teldevex;

import com.cs.bd.commerce.util.LogUtils;

import app.olduser.VendingChecker;
import teldevex.stats.TeldeVexUtils;
import model.BuyType;
import model.GpOrganicStatus;

/**
 * 未知渠道判定为自然量并上报
 */
public class UnknownChannelReporter implements Runnable {

  public final BuySdkHolder owner;

  public UnknownChannelReporter(BuySdkHolder owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    // Old users are not reclassified, and returning here also leaves owner.pending untouched.
    if (TeldeVexUtils.isOldUser(owner.context) || TeldeVexUtils.isOldApkBuy(owner.context)) {
      return;
    }

    BuyType buyType;
    GpOrganicStatus gpOrganic;
    if (VendingChecker.getInstance(owner.context).isVendingVersionSupported()) {
      buyType = BuyType.organic;
      gpOrganic = GpOrganicStatus.NOT_GP_ORGNIC;
      LogUtils.i(
        "buychannelsdk",
        "[AppsFlyerProxy::upload15Second] 15内，未返回appflyer和GA数据, 没有GA广播和af信息且gp版本≥6.8.24,判定为非GP自然");
    } else {
      buyType = BuyType.organic;
      gpOrganic = GpOrganicStatus.GP_ORGNIC;
      LogUtils.i(
        "buychannelsdk",
        "[AppsFlyerProxy::upload15Second] 15内，未返回appflyer和GA数据, 没有Ga广播和af信息且gp版本<6.8.24或为gp版本空，判定为GP自然,判定为GP自然");
    }

    String utmSource = TeldeVexUtils.buildUtmSource("unknown_teldevex");
    TeldeVexReporter reporter = TeldeVexReporter.getInstance(owner.context);
    reporter.reportTeldeVex("unknown_teldevex",
      TeldeVexReporter.ReportSource.un_known,
      buyType,
      gpOrganic,
      null,
      null,
      utmSource,
      null,
      null,
      null,
      null,
      null);
    // This line runs only on the reporting path.
    owner.pending = null;
  }
}
