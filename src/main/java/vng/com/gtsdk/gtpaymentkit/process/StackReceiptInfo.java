/*
 * Keeps receipts in two in-memory lists keyed "gtPendingReceipt" and "gtVerifyReceipt", and writes
 * each list to cache through PaymentUtils.saveListToCache whenever it changes. The singleton loads
 * cached data once, in its constructor. Every public method first passes the key through
 * invalidKey, so only those two keys ever reach the map. Adding goes through a contains check
 * across both lists, so a receipt added through add sits in at most one list. popAllAtTime drains
 * the receipts whose update time has come.
 */
package vng.com.gtsdk.gtpaymentkit.process;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.gtpaymentkit.helper.PaymentUtils;
import vng.com.gtsdk.gtpaymentkit.model.ReceiptInfo;

// stack of pending and verify receipts kept in cache; receipts saved under the old key are loaded as pending

    class StackReceiptInfo {

        /**
         * Created lazily with double-checked locking on the class. The constructor loads from
         * cache, so the first getInstance call pays for that load.
         */
        private static StackReceiptInfo instance = null;
        public static StackReceiptInfo getInstance() {
            if(instance == null) {
                synchronized (StackReceiptInfo.class) {
                    if(instance == null) {
                        instance = new StackReceiptInfo();
                    }
                }
            }
            return instance;
        }


        /**
         * Holds one list per key. Both keys are seeded with empty lists, and getReceiptListFromKey
         * creates a list again if one is ever missing.
         */
        private final HashMap<String, ArrayList<ReceiptInfo>> mapReceiptInfo;

        private StackReceiptInfo() {
            mapReceiptInfo = new HashMap<>();
            mapReceiptInfo.put("gtPendingReceipt", new ArrayList<>());
            mapReceiptInfo.put("gtVerifyReceipt", new ArrayList<>());
            load();
        }

        /**
         * Both the stored pending list and the stored verify list are merged into the pending
         * list. The legacy "gtverifydata" entry is read only when both newer entries are empty.
         * Going through addAll removes duplicates and writes the merged pending list back to
         * cache.
         */
        private void load() {
            final String pendingListStr = Utils.loadString("gtPendingReceipt");
            final String retryListStr = Utils.loadString("gtVerifyReceipt");
            final String oldListStr = Utils.loadString("gtverifydata");

            Type type = new TypeToken<ArrayList<ReceiptInfo>>() {}.getType();
            Gson gson = new Gson();
            if (!TextUtils.isEmpty(pendingListStr) || !TextUtils.isEmpty(retryListStr)) {
                final ArrayList<ReceiptInfo> pendingList = gson.fromJson(pendingListStr, type);
                final ArrayList<ReceiptInfo> verifyList = gson.fromJson(retryListStr, type);
                addAll("gtPendingReceipt", pendingList);
                addAll("gtPendingReceipt", verifyList);
            } else if(!TextUtils.isEmpty(oldListStr)) {
                final ArrayList<ReceiptInfo> oldList = gson.fromJson(oldListStr, type);
                addAll("gtPendingReceipt", oldList);
            }
            Log.d("GoogleIAPService: ", "get Data: " + gson.toJson(mapReceiptInfo));
        }


        /**
         * Adds each receipt without saving, then saves the key once. Returns true whenever the key
         * and the list pass the checks, even if every receipt was a duplicate and nothing was
         * added.
         */
        public boolean addAll(String key, ArrayList<ReceiptInfo> receiptInfoList) {
            if (invalidKey(key) || !Utils.hasItems(receiptInfoList)) return false;

            for (ReceiptInfo temp : receiptInfoList) {
                add(key, temp, false);
            }

            save(key);
            return true;
        }

        public boolean add(String key, ReceiptInfo receiptInfo) {
            return add(key, receiptInfo, true);
        }

        /**
         * A receipt already present under either key is refused, so adding to "gtVerifyReceipt" a
         * receipt that is still pending returns false. Matching relies on ReceiptInfo's equals.
         */
        public boolean add(String key, ReceiptInfo receiptInfo, boolean isSave) {
            if (invalidKey(key) || receiptInfo == null) return false;

            if (!contains(receiptInfo)) {
                addReceipt(key, receiptInfo, isSave);
                return true;
            }

            return false;
        }

        private void addReceipt(String key, ReceiptInfo receiptInfo, boolean isSave) {
            ArrayList<ReceiptInfo> list = getReceiptListFromKey(key);
            if(!list.contains(receiptInfo)) {
                list.add(receiptInfo);
                mapReceiptInfo.put(key, list);
                if(isSave) save(key);
            }
        }

        /**
         * Removes and returns every receipt whose update time is at or before the current
         * Utils.getTimeStamp value, which is parsed again on each pass. With now at 150, receipts
         * stamped 100 and 150 are returned and one stamped 200 stays. The key is saved even when
         * nothing was due.
         */
        public ArrayList<ReceiptInfo> popAllAtTime(String key) {
            if (invalidKey(key)) return new ArrayList<>();

            ArrayList<ReceiptInfo> list = getReceiptListFromKey(key);
            if (!Utils.hasItems(list)) return new ArrayList<>();

            ArrayList<ReceiptInfo> resultList = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {
                ReceiptInfo receiptInfo = list.get(i);
                if (receiptInfo.getTimeUpdate() <= Long.parseLong(Utils.getTimeStamp())) resultList.add(receiptInfo);
            }

            list.removeAll(resultList);
            save(key);
            return resultList;
        }


        /**
         * idx must lie within the list's bounds. An empty list or an unknown key gives null rather
         * than an exception.
         */
        public ReceiptInfo get(String key, int idx) {
            if (invalidKey(key)) return null;

            ArrayList<ReceiptInfo> list = getReceiptListFromKey(key);
            if (!Utils.hasItems(list)) return null;

            return list.get(idx);
        }


        public boolean remove(String key, ReceiptInfo receiptInfo) {
            return remove(key, receiptInfo, true);
        }

        public boolean remove(String key, ReceiptInfo receiptInfo, boolean isSave) {
            if (invalidKey(key) || receiptInfo == null) return false;

            if (contains(key, receiptInfo)) {
                removeReceipt(key, receiptInfo, isSave);
                return true;
            }

            return false;
        }

        private void removeReceipt(String key, ReceiptInfo receiptInfo, boolean isSave) {
            ArrayList<ReceiptInfo> list = getReceiptListFromKey(key);
            if(list.contains(receiptInfo)) {
                list.remove(receiptInfo);
                mapReceiptInfo.put(key, list);
                if(isSave) save(key);
            }
        }

        /**
         * Sorts the stored list in place by ascending update time and returns its head, so this
         * call reorders the list itself; the new order is not saved. With times 300, 100 and 200,
         * the receipt at 100 is returned.
         */
        public ReceiptInfo getFirstUpdateTime(String key) {
            if (invalidKey(key)) return null;

            ArrayList<ReceiptInfo> list = getReceiptListFromKey(key);
            if (!Utils.hasItems(list)) return null;

            Collections.sort(list, new Comparator<ReceiptInfo>() {
                @Override
                public int compare(ReceiptInfo o1, ReceiptInfo o2) {
                    return Long.compare(o1.getTimeUpdate(), o2.getTimeUpdate());
                }
            });

            return list.get(0);
        }

        public boolean hasItems(String key) {
            return Utils.hasItems(getReceiptListFromKey(key));
        }


        private void save(String key) {
            if (invalidKey(key)) return;

            PaymentUtils.saveListToCache(getReceiptListFromKey(key), key);
        }


        /**
         * An invalid key gets a fresh list that is not stored, so any change made to it is
         * dropped.
         */
        private ArrayList<ReceiptInfo> getReceiptListFromKey(String key) {
            if (invalidKey(key)) return new ArrayList<>();

            ArrayList<ReceiptInfo> list = mapReceiptInfo.get(key);
            if (list == null) {
                list = new ArrayList<>();
                mapReceiptInfo.put(key, list);
            }

            return list;
        }

        public boolean contains(ReceiptInfo receiptInfo) {
            return (contains("gtPendingReceipt", receiptInfo) || contains("gtVerifyReceipt", receiptInfo));
        }

        /**
         * Builds a probe receipt carrying only the productID param and checks both lists with it.
         * Whether it matches depends on how ReceiptInfo's equals treats the other fields.
         */
        public boolean contains(String itemID) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("productID", itemID);
            ReceiptInfo receiptInfo = new ReceiptInfo(params);
            return contains(receiptInfo);
        }

        public boolean contains(String key, ReceiptInfo receiptInfo) {
            if (invalidKey(key)) return false;

            ArrayList<ReceiptInfo> list = getReceiptListFromKey(key);
            return (Utils.hasItems(list) && list.contains(receiptInfo));
        }

        /**
         * Rejects empty keys and anything other than the two list keys, including the legacy key
         * read in load.
         */
        private boolean invalidKey(String key) {
            return (Utils.isTextEmpty(key) || (!key.equals("gtPendingReceipt") && !key.equals("gtVerifyReceipt")));
        }

    }
