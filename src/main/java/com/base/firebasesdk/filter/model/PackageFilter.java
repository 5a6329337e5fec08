/*
 * Applies the include and exclude lists to the installed packages rather than to one value.
 * getPackageNames gathers their names from the package manager through the application context,
 * and the list overloads of include and exclude take that list. As in BasicFilter, an empty
 * include list passes and an empty exclude list excludes nothing.
 */
package com.base.firebasesdk.filter.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.renmevo.trivia.quiz.GameApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 已安装应用过滤器：包含列表中有一个已安装即包含，排除列表中有一个已安装即排除
 */
public class PackageFilter extends BasicFilter {
    public static String getPackageNameClassName() {
        return PackageFilter.class.getName();
    }

    public static List<String> getPackageNames() {
        List<String> names = new ArrayList<>();
        for (PackageInfo info : GameApplication.getContext().getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }

    public boolean include(Context context, List<String> installed) {
        return TextUtils.isEmpty(include) || anyListed(include, installed);
    }

    public boolean exclude(Context context, List<String> installed) {
        return !TextUtils.isEmpty(exclude) && anyListed(exclude, installed);
    }

    /**
     * Returns true at the first installed name found in the list, matched trimmed and
     * case-insensitively. For list "a.b, c.d" and installed [x.y, C.D], the result is true.
     */
    private static boolean anyListed(String list, List<String> installed) {
        for (String name : installed) {
            if (inList(list, name)) {
                return true;
            }
        }
        return false;
    }
}
