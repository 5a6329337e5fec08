/*
 * Turns server-delivered JSON rules into filter objects and checks each one against the current
 * device, recording the outcome in static flags on MessageBean. loadFilter validates the rule's
 * "type", lets BaseFilter resolve it to a filter class, creates that class by reflection, copies
 * the non-empty string parameters into it and passes it to applyFilter. applyFilter reads the
 * matching device value (app version, country, language, device id, a random draw or the package
 * list) and only ever sets the matching flag to false, never to true. A false flag therefore stays
 * false across later rules until something outside this class resets it.
 */
package app.filter;

import android.content.Context;
import android.text.TextUtils;

import com.base.firebasesdk.filter.model.BaseFilter;
import com.base.firebasesdk.filter.model.BasicFilter;
import com.base.firebasesdk.filter.model.CountryFilter;
import com.base.firebasesdk.filter.model.DidFilter;
import com.base.firebasesdk.filter.model.LangFilter;
import com.base.firebasesdk.filter.model.PackageFilter;
import com.base.firebasesdk.filter.model.RandomFilter;
import com.base.firebasesdk.filter.model.RndFilter;
import com.base.firebasesdk.filter.model.VersionFilter;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import core.sdk.device.info.DeviceInfo;

import app.stats.util.DebugLog;

import c.c.a.messaging.MessageBean;

/**
 *
 * 配置下发过滤功能设计：服务端下发配置信息
 */
public class FilterManager {
    /**
     * The only "type" values loadFilter accepts; "did" and "rnd" rules use prime, min and max,
     * while the others use include and exclude.
     */
    public static final String[] FILTER_TYPES = {"version", "country", "lang", "did", "rnd", "package"};

    /**
     * 用当前设备信息检查过滤器，不满足条件时把对应标志置为false
     *
     * @param context 上下文
     * @param filter 过滤器
     */
    public static void applyFilter(Context context, BaseFilter filter) {
        // Each branch tests one filter kind; a filter of any other class falls through and changes
        // no flag.
        if (filter instanceof VersionFilter) {
            // The numeric app version is turned into a string because include and exclude are
            // called with text.
            String version = String.valueOf(DeviceInfo.getAppVersionNumber(context));
            DebugLog.logError("[FilterTest]当前设备version：" + version);
            VersionFilter versionFilter = (VersionFilter) filter;
            // A version passes only when it is included, isRange is true and it is not excluded;
            // an included version for which isRange is false fails just like one that is not
            // included.
            if (versionFilter.include(context, version)) {
                if (versionFilter.isRange(context)) {
                    if (versionFilter.exclude(context, version)) {
                        MessageBean.versionMatched = false;
                    }
                } else {
                    MessageBean.versionMatched = false;
                }
            } else {
                MessageBean.versionMatched = false;
            }
        } else if (filter instanceof CountryFilter) {
            String country = DeviceInfo.getCountry(context);
            DebugLog.logError("[FilterTest]当前设备country：" + country);
            BasicFilter countryFilter = (CountryFilter) filter;
            // A country passes only if it is included and not excluded; failing either check
            // clears countryMatched.
            if (countryFilter.include(context, country)) {
                if (countryFilter.exclude(context, country)) {
                    MessageBean.countryMatched = false;
                }
            } else {
                MessageBean.countryMatched = false;
            }
        } else if (filter instanceof LangFilter) {
            String lang = DeviceInfo.getLang(context);
            DebugLog.logError("[FilterTest]当前设备lang：" + lang);
            BasicFilter langFilter = (LangFilter) filter;
            // Same include-then-exclude test as the country branch, applied to the device
            // language.
            if (langFilter.include(context, lang)) {
                if (langFilter.exclude(context, lang)) {
                    MessageBean.langMatched = false;
                }
            } else {
                MessageBean.langMatched = false;
            }
        } else if (filter instanceof DidFilter) {
            try {
                // The device id is read as a hexadecimal number and reduced modulo the rule's
                // prime, so the same did and prime give the same remainder each time; for example
                // did "1f" is 31, and with prime 7 the remainder is 3, which isRange then accepts
                // or rejects.
                String did = DeviceInfo.getDid(context);
                BigInteger numb = new BigInteger(did, 16);
                // A missing prime cannot serve as a modulus, so the device is treated as not
                // matching.
                if(TextUtils.isEmpty(((DidFilter) filter).getPrime())){
                    MessageBean.didMatched = false;
                    DebugLog.logError("prime:"+((DidFilter) filter).getPrime());
                }else {
                    int prime = Integer.parseInt(((DidFilter) filter).getPrime());
                    int didMod = numb.mod(new BigInteger(String.valueOf(prime))).intValue();
                    DebugLog.logError("[FilterTest]当前设备did的mod：" + didMod);
                    if (!((DidFilter) filter).isRange(didMod)) {
                        MessageBean.didMatched = false;
                    }
                }
            } catch (NumberFormatException e) {
                // Reached when the did is not hexadecimal or the prime is not an integer; either
                // way the device does not match.
                DebugLog.logWarning(e.getMessage());
                MessageBean.didMatched = false;
            } catch (NullPointerException | ArithmeticException e1){
                MessageBean.didMatched = false;
                DebugLog.logWarning(e1.getMessage());
            }
        } else if (filter instanceof RndFilter) {
            RandomFilter rndFilter = (RndFilter) filter;
            // Same empty-prime rule as the did branch: with no prime there is nothing to draw
            // from.
            if(TextUtils.isEmpty(rndFilter.getPrime())){
                DebugLog.logError("prime:"+rndFilter.getPrime());
                MessageBean.rndMatched = false;
            }else {
                try {
                    int prime = Integer.parseInt(rndFilter.getPrime());
                    // A fresh draw is made on every call, so unlike the did branch the same device
                    // may pass one time and fail the next; with prime 100 the draw falls in 0 to
                    // 99 and isRange decides.
                    Random random = new Random();
                    int rndNum = random.nextInt(prime);
                    DebugLog.logError("[FilterTest]当前设备RandomNumber：" + rndNum);
                    if (!rndFilter.isRange(rndNum)) {
                        MessageBean.rndMatched = false;
                    }
                } catch (IllegalArgumentException e) {
                    // A prime that is not a number, or is zero or negative, is a mismatch.
                    DebugLog.logWarning(e.getMessage());
                    MessageBean.rndMatched = false;
                }
            }
        } else if (filter instanceof PackageFilter) {
            // The package list comes from PackageFilter itself rather than from the context, and
            // goes through the same include-then-exclude test as country and language.
            List<String> packageList = PackageFilter.getPackageNames();
            PackageFilter packageFilter = (PackageFilter) filter;
            if (packageFilter.include(context, packageList)) {
                if (packageFilter.exclude(context, packageList)) {
                    MessageBean.packageMatched = false;
                }
            } else {
                MessageBean.packageMatched = false;
            }
        }
    }

    /**
     * 按规则中的type创建对应的过滤器，填入参数后执行过滤
     *
     * @param object 规则
     * @param context 上下文
     */
    public static void loadFilter(JSONObject object, Context context) {
        // optString yields an empty string when "type" is absent, and that empty string fails the
        // list check below.
        String type = object.optString("type");
        if (!Arrays.asList(FILTER_TYPES).contains(type)) {
            DebugLog.logError("type not match ："+type);
            return;
        }
        // This BaseFilter only resolves the type to a concrete class; the rule's parameters go
        // into the new instance created in the matching branch.
        BaseFilter baseFilter = new BaseFilter();
        baseFilter.setClassName(type, context);
        Class<?> filterClass = baseFilter.getClassFilter();
        // The branch is chosen by comparing fully qualified class names with each filter's
        // getPackageNameClassName, so a resolved class that matches none of them is ignored
        // without any log.
        String className = filterClass.getName();
        if (className.equals(VersionFilter.getPackageNameClassName())) {
            VersionFilter _filter;
            try {
                // newInstance needs an accessible no-argument constructor; if creation fails the
                // stack trace is printed and the rule is skipped without touching any flag.
                _filter = (VersionFilter) filterClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            }
            // Each parameter is copied only when non-empty, so absent keys leave the filter's own
            // defaults in place.
            if (!TextUtils.isEmpty(object.optString("include"))) {
                _filter.setInclude(object.optString("include"));
            }
            if (!TextUtils.isEmpty(object.optString("exclude"))) {
                _filter.setExclude(object.optString("exclude"));
            }
            if (!TextUtils.isEmpty(object.optString("min"))) {
                _filter.setMin(object.optString("min"));
            }
            if (!TextUtils.isEmpty(object.optString("max"))) {
                _filter.setMax(object.optString("max"));
            }
            // The filter is applied as soon as it is filled, so flags change during loading and
            // nothing is returned to the caller.
            applyFilter(context, _filter);
        } else  if(className.equals(CountryFilter.getPackageNameClassName())) {
            BasicFilter _filter;
            try {
                _filter = (CountryFilter) filterClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            }
            if (!TextUtils.isEmpty(object.optString("include"))) {
                _filter.setInclude(object.optString("include"));
            }
            if (!TextUtils.isEmpty(object.optString("exclude"))) {
                _filter.setExclude(object.optString("exclude"));
            }
            applyFilter(context, _filter);
        } else  if(className.equals(LangFilter.getPackageNameClassName())){
            BasicFilter _filter;
            try {
                _filter = (LangFilter) filterClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            }
            if (!TextUtils.isEmpty(object.optString("include"))) {
                _filter.setInclude(object.optString("include"));
            }
            if (!TextUtils.isEmpty(object.optString("exclude"))) {
                _filter.setExclude(object.optString("exclude"));
            }
            applyFilter(context, _filter);
        } else  if(className.equals(DidFilter.getPackageNameClassName())){
            RandomFilter _filter;
            try {
                _filter = (DidFilter) filterClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            }
            // An absent prime is left unset here, and applyFilter then clears didMatched for it.
            if (!TextUtils.isEmpty(object.optString("prime"))) {
                _filter.setPrime(object.optString("prime"));
            }
            if (!TextUtils.isEmpty(object.optString("min"))) {
                _filter.setMin(object.optString("min"));
            }
            if (!TextUtils.isEmpty(object.optString("max"))) {
                _filter.setMax(object.optString("max"));
            }
            applyFilter(context, _filter);
        } else  if(className.equals(RndFilter.getPackageNameClassName())){
            RandomFilter _filter;
            try {
                _filter = (RndFilter) filterClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            }
            if (!TextUtils.isEmpty(object.optString("prime"))) {
                _filter.setPrime(object.optString("prime"));
            }
            if (!TextUtils.isEmpty(object.optString("min"))) {
                _filter.setMin(object.optString("min"));
            }
            if (!TextUtils.isEmpty(object.optString("max"))) {
                _filter.setMax(object.optString("max"));
            }
            applyFilter(context, _filter);
        } else  if(PackageFilter.getPackageNameClassName().equals(className)){
            PackageFilter _filter;
            try {
                _filter = (PackageFilter) filterClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
                return;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return;
            }
            if (!TextUtils.isEmpty(object.optString("include"))) {
                _filter.setInclude(object.optString("include"));
            }
            if (!TextUtils.isEmpty(object.optString("exclude"))) {
                _filter.setExclude(object.optString("exclude"));
            }
            applyFilter(context, _filter);
        }
    }
}
