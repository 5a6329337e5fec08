/*
 * The four buy categories; the tasks map a queried status to apkbuy, userbuy or withCount.
 */
package model;

public enum BuyType {

    apkbuy, userbuy, withCount, organic;
}
