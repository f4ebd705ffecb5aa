/*
 * Static entry points that send XMPP pubsub requests to the "pubsub.ermp" service and keep a local
 * SQLite cache of nodes, subscriptions and items in step with it. Each request method builds an IQ
 * and gives it a fresh random packet id. It then registers a listener filtered on that id and only
 * then sends the IQ, so the reply cannot arrive before its handler exists. The shared lists
 * syncingNodes and nodesWithItemsRequested record requests in flight, and canSync reads them
 * together with the two flags. NotificationService.connection and NotificationService.jid must be
 * set before any request method is called.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.lua.EMPLuaFactory;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.tool.Utils;

import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONArray;
import org.json.JSONObject;

public class PubSubSync {

    /**
     * Master switch read only by canSync; while false, canSync returns false for every type.
     */
    public static boolean syncEnabled = false;

    /**
     * Strips the hyphens from a random UUID, giving 32 hex characters used as the packet id that
     * each listener's PacketIDFilter matches on.
     */
    public static String generateId() {

        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Cleared by requestSubscriptions when a subscription sync starts; canSync type 2 returns its
     * value.
     */
    public static boolean subscriptionsSynced = false;

    /**
     * Ids of nodes whose disco-items request is in flight: syncNode adds them and NodeSyncListener
     * removes them. As a plain ArrayList, contains is a linear scan.
     */
    public static List<String> syncingNodes = new ArrayList<String>();

    /**
     * Ids of nodes for which resyncItems has sent an item request; canSync type 3 and resyncItems
     * consult it.
     */
    public static List<String> nodesWithItemsRequested = new ArrayList<String>();

    public static void requestSubscriptions() {
        subscriptionsSynced = false;
        Utils.printLog("XMPP", "xxxxxx开始订阅关系同步xxxxxx ;  mIsFinishSyncSubscriptionsIng:" + subscriptionsSynced);

        PubSubSubscriptionsIQ getSubscriptions = new PubSubSubscriptionsIQ();
        getSubscriptions.setType(IQ.Type.GET);
        getSubscriptions.setFrom(NotificationService.jid);
        getSubscriptions.setTo("pubsub.ermp");
        getSubscriptions.setPacketID(generateId());

        // Matching on the generated packet id routes only this request's reply to
        // SubscriptionsSyncListener.
        PacketFilter filter = new AndFilter(new PacketIDFilter(
                getSubscriptions.getPacketID()), new PacketTypeFilter(Packet.class));
        PacketListener listener = new SubscriptionsSyncListener();

        NotificationService.connection.addPacketListener(listener, filter);

        Utils.printLog("XMPP", "requestSubscriptions send Packet is:" + getSubscriptions.toXML());

        NotificationService.connection.sendPacket(getSubscriptions);
    }

    /**
     * The contains check makes repeated calls for the same node a no-op until NodeSyncListener
     * removes it from syncingNodes.
     */
    public static void syncNode(String nodeId) {
        if (!syncingNodes.contains(nodeId)) {

            syncingNodes.add(nodeId);
            Utils.printLog("XMPP", "======开始同步节点====== " + nodeId + ", size :" + syncingNodes.size());

            DiscoItemsRequest getRootNode = new DiscoItemsRequest(nodeId);
            getRootNode.setType(IQ.Type.GET);
            getRootNode.setFrom(NotificationService.jid);
            getRootNode.setTo("pubsub.ermp");
            getRootNode.setPacketID(generateId());

            PacketFilter filter = new AndFilter(new PacketIDFilter(getRootNode.getPacketID()),
                    new PacketTypeFilter(Packet.class));
            PacketListener listener = new NodeSyncListener(nodeId);

            NotificationService.connection.addPacketListener(listener, filter);

            Utils.printLog("XMPP", "requestNode send Packet is:" + getRootNode.toXML());

            NotificationService.connection.sendPacket(getRootNode);
        }
    }

    public static void subscribeNode(String nodeId, int callbackLuaIns, int callbackFunc) {

        Utils.printLog("XMPP", "subscribeNode ..." + nodeId);

        // The subscriber is the bare JID, meaning the text before the first '/'. The jid must
        // contain a '/', since indexOf returns -1 otherwise and substring then throws.
        PubSubSubscribeIQ subscribe = new PubSubSubscribeIQ(nodeId, NotificationService.jid.substring(0,
                NotificationService.jid.indexOf("/")), true);

        subscribe.setType(IQ.Type.SET);
        subscribe.setFrom(NotificationService.jid);
        subscribe.setTo("pubsub.ermp");
        subscribe.setPacketID(generateId());

        PacketFilter filter = new AndFilter(new PacketIDFilter(
                subscribe.getPacketID()), new PacketTypeFilter(Packet.class));

        // listens for response IQ packets
        PacketListener listener = new SubscribeNodeListener(callbackLuaIns,
                callbackFunc, nodeId);
        NotificationService.connection.addPacketListener(listener, filter);

        Utils.printLog("XMPP", "subscribeNode send Packet :" + subscribe.toXML());

        NotificationService.connection.sendPacket(subscribe);
    }

    public static void requestItems(String nodeId, String afterId,
                                    int callbackLuaIns, int callbackFunc) {

        Utils.printLog("XMPP", "requestItemsOfNode :" + nodeId);

        // Asks for a page of 10 items after afterId, answered to the Lua callback through
        // NodeItemsCallbackListener.
        PubSubItemsRequest getNodeItems = new PubSubItemsRequest(nodeId, 10,
                afterId);
        getNodeItems.setType(IQ.Type.GET);
        getNodeItems.setFrom(NotificationService.jid);
        getNodeItems.setTo("pubsub.ermp");
        getNodeItems.setPacketID(generateId());

        PacketFilter filter = new AndFilter(new PacketIDFilter(
                getNodeItems.getPacketID()), new PacketTypeFilter(Packet.class));

        PacketListener listener = new NodeItemsCallbackListener(
                callbackLuaIns, callbackFunc, nodeId);

        NotificationService.connection.addPacketListener(listener, filter);

        Utils.printLog("XMPP", "requestItemsOfNode send packet :" + getNodeItems.toXML());

        NotificationService.connection.sendPacket(getNodeItems);
    }

    /**
     * Map keys are node ids and values are desired states as strings, parsed as floats so "1" and
     * "1.0" both count as subscribed. Any value other than 0 or 1 is ignored. Each entry has its
     * own try, so a bad entry such as a non-numeric value is logged and the rest still run.
     * Nothing happens when jid is empty or the map is null.
     */
    public static void syncSubscriptions(HashMap pubSubSubscriptions, int luaId, int callbackId) {
        String nodeId;
        float subscribed;

        if ((Utils.isEmpty(NotificationService.jid)) || (pubSubSubscriptions == null)) return;
        Iterator i = pubSubSubscriptions.keySet().iterator();

        while(i.hasNext()) {
            try {
                Object key = i.next();
                nodeId = ((String) key).trim();
                subscribed = Float.valueOf(((String) pubSubSubscriptions.get(key)).trim());

                JSONArray subscription = PubSubDatabase.instance
                        .queryToJson("select * from ".concat(
                                "pubsub_subscriptions").concat(
                                " where ").concat("uid").concat(
                                " = ").concat(DatabaseUtils.sqlEscapeString(AppState.uid)).concat(
                                " AND ").concat(
                                "node_id").concat(
                                " = ").concat(DatabaseUtils.sqlEscapeString(nodeId)));

                // Desired state 0: an existing row leads to an unsubscribe request. With no row
                // the node is already in that state, so the callback fires at once with 1.
                if (subscribed == 0) {
                    if(subscription.length() > 0) {
                        unsubscribeNode(nodeId, luaId, callbackId);
                    }
                    else {
                        // Callbacks are made only when a Lua instance (not -1) and a function (not
                        // 0) were supplied.
                        if(luaId != -1 && callbackId != 0) {
                            EMPLuaFactory.getEMPLua(luaId).callback(callbackId, nodeId, 1);
                        }
                    }
                }
                else if(subscribed == 1) {
                    // Desired state 1 with no cached row sends a subscribe request. If already
                    // subscribed, it reports 1 and refetches the node's items.
                    if(subscription.length() < 1) {
                        // subscribe user
                        subscribeNode(nodeId, luaId, callbackId);
                    }
                    else {
                        if(luaId != -1 && callbackId != 0) {
                            EMPLuaFactory.getEMPLua(luaId).callback(callbackId, nodeId, 1);
                        }
                        // resync items
                        PubSubSync.resyncItems(nodeId);
                    }
                }

            }
            catch(Exception e) {
                Utils.printException(e);
            }
        }
    }

    /**
     * Type 1 is true only when no node sync is pending, and type 2 returns subscriptionsSynced.
     * Type 3 is true for a non-empty nodeId not yet in nodesWithItemsRequested. Any other type, or
     * type 3 with an empty nodeId, gives false.
     */
    public static boolean canSync(int type, String nodeId) {
        if(!syncEnabled) return false;
        if(type == 1 /*syncing nodes*/) {
            return syncingNodes.isEmpty();
        }
        else if(type == 2 /*syncing subscriptions*/) {
            return subscriptionsSynced;
        }
        else if(type == 3 /*syncing items*/) {
            if(!Utils.isEmpty(nodeId)) {
                return (nodesWithItemsRequested.isEmpty() || !nodesWithItemsRequested.contains(nodeId));
            }
        }
        return false;
    }

    /**
     * Keeps at most 30 cached items per node by deleting the oldest by time. For example, 45 items
     * give "limit 0, 15", so the 15 oldest are removed and 30 remain. Returns false if any
     * delete's execSql result is a non-empty string. An empty nodeId returns true without touching
     * the database. Exceptions are logged and leave result as it was.
     */
    public static boolean cleanupOldItems(String nodeId) {
        PubSubDatabase pubSubDB = null;
        boolean result = true;

        if(!Utils.isEmpty(nodeId)) {
            try {
                // Opens its own database object rather than PubSubDatabase.instance and closes it
                // in the finally block.
                pubSubDB = new PubSubDatabase(AndroidEMPBuilder.mContext, "xmpppubsub.db");
                StringBuffer sqlBuff = new StringBuffer();
                sqlBuff.append("Select count(*)").append(" From ").append(
                        "pubsub_items");
                sqlBuff.append(" Where ").append(
                        "node_id").append(" = ").append(DatabaseUtils.sqlEscapeString(nodeId));

                int itemsCount = Integer.parseInt(pubSubDB.querySingleValue(sqlBuff.toString()));
                if(itemsCount > 30) {
                    sqlBuff.delete(0, sqlBuff.length());
                    sqlBuff.append("Select ").append("item_id");
                    sqlBuff.append(" From ").append("pubsub_items");
                    sqlBuff.append(" Where ").append("node_id")
                            .append(" = ").append(DatabaseUtils.sqlEscapeString(nodeId));
                    sqlBuff.append(" Order By ").append("time");
                    sqlBuff.append(" asc limit 0, ").append(itemsCount - 30);
                    JSONArray cursor = pubSubDB.queryToJson(sqlBuff.toString());

                    String itemId = "";
                    JSONObject jo;
                    for (int i = 0; i < cursor.length(); i++) {
                        jo = (JSONObject) cursor.get(i);
                        // Each row holds only the selected item_id column, so this inner loop runs
                        // once per row.
                        for(Iterator<String> iq = jo.keys(); iq.hasNext();) {
                            itemId = jo.getString(iq.next());
                            sqlBuff.delete(0, sqlBuff.length());
                            sqlBuff.append("Delete From ").append("pubsub_items");
                            sqlBuff.append(" Where ").append("item_id").append(" = ").append(DatabaseUtils.sqlEscapeString(itemId));
                            String res = (String) pubSubDB.execSql(sqlBuff.toString());
                            if(!Utils.isEmpty(res)) {
                                result = false;
                            }
                        }
                    }
                }
            }
            catch(Exception e) {
                Utils.printException(e);
            }
            finally {
                // The close is wrapped in its own try because pubSubDB is still null if the
                // constructor threw.
                try {
                    pubSubDB.close();
                }
                catch(Exception e) {

                }
            }
        }
        return result;
    }

    /**
     * Builds a Lua table keyed by list position plus one. Items with an empty itemId are skipped
     * without renumbering, so [a, empty, c] yields keys 1 and 3. Missing text fields become "",
     * and node_id falls back to the nodeId argument.
     */
    static CLEntity buildItemEntity(String nodeId, List items) {
        CLEntity res = new CLEntity();
        PubSubItem item;
        CLEntity CLitem;
        String value = "";

        for(int i = 0; i < items.size(); i ++) {
            item = (PubSubItem) items.get(i);
            if(!Utils.isEmpty(item.itemId)) {
                try {
                    CLitem = new CLEntity();

                    value = Utils.isEmpty(item.title) ? "" : item.title;
                    CLitem.put("title", value);
                    value = Utils.isEmpty(item.summary) ? "" : item.summary;
                    CLitem.put("summary", value);
                    value = Utils.isEmpty(item.type) ? "" : item.type;
                    CLitem.put("type", value);
                    value = Utils.isEmpty(item.time) ? "" : item.time;
                    CLitem.put("time", value);
                    value = Utils.isEmpty(item.itemId) ? "" : item.itemId;
                    CLitem.put("item_id", value);
                    value = Utils.isEmpty(item.nodeId) ? nodeId : item.nodeId;
                    CLitem.put("node_id", value);

                    res.put((i + 1), CLitem);
                } catch (Exception e) {
                    Utils.printException(e);
                }
            }
        }
        return res;
    }

    /**
     * An empty nodeId does nothing. Without afterId, the item_id returned for the time-ordered
     * query is used as the anchor for requestItemsAfter. If the node has no cached items, nothing
     * is sent and no callback fires. With afterId, it sends requestItems with a page of 10.
     */
    public static void requestNodeItems(String nodeId, String afterId, int callbackLuaIns, int callbackFunc) {
        if(Utils.isEmpty(nodeId)) return;

        if(Utils.isEmpty(afterId)) {
            PubSubDatabase pubSubDB = null;
            try {
                pubSubDB = new PubSubDatabase(AndroidEMPBuilder.mContext, "xmpppubsub.db");
                // look up the cached item ids of the node, oldest first
                afterId = pubSubDB.querySingleValue("select item_id from pubsub_items where node_id = "
                        + DatabaseUtils.sqlEscapeString(nodeId) + " order by time asc");

                if(!Utils.isEmpty(afterId)) {
                    requestItemsAfter(nodeId, afterId, callbackLuaIns, callbackFunc);
                }
            } catch (Exception e) {
                Utils.printException(e);
            } finally {
                if (pubSubDB != null) {
                    pubSubDB.close();
                }
            }
        }
        else {
            requestItems(nodeId, afterId, callbackLuaIns, callbackFunc);
        }
    }

    public static void resyncNode(String nodeId) {
        if(Utils.isEmpty(nodeId)) return;

        resyncItems(nodeId);
    }

    /**
     * The node's cached items are deleted before the in-flight check, so they are cleared even
     * when no new request is sent. In SQLite, "==" is the same equality test as "=".
     */
    public static void resyncItems(String nodeId) {
        Utils.printLog("XMPP", "requestItemsOfNode :" + nodeId);

        // remove the node's cached items
        PubSubDatabase.instance.execSql("DELETE FROM pubsub_items WHERE node_id == "
                + DatabaseUtils.sqlEscapeString(String.valueOf(nodeId)));

        // At most one item refetch per node is started, requesting 30 items handled by
        // NodeItemsSyncListener.
        if (!nodesWithItemsRequested.contains(nodeId)) {

            nodesWithItemsRequested.add(nodeId);
            Utils.printLog("XMPP", "======开始节点的条目信息====== " + nodeId);

            PubSubItemsRequest getNodeItems = new PubSubItemsRequest(nodeId,
                    30);
            getNodeItems.setType(IQ.Type.GET);
            getNodeItems.setFrom(NotificationService.jid);
            getNodeItems.setTo("pubsub.ermp");
            getNodeItems.setPacketID(generateId());

            PacketFilter filter = new AndFilter(new PacketIDFilter(
                    getNodeItems.getPacketID()), new PacketTypeFilter(Packet.class));

            PacketListener listener = new NodeItemsSyncListener(nodeId);

            NotificationService.connection.addPacketListener(listener, filter);

            Utils.printLog("XMPP", "requestItemsOfNode send packet :" + getNodeItems.toXML());

            NotificationService.connection.sendPacket(getNodeItems);
        }
    }

    public static void unsubscribeNode(String nodeId, int callbackLuaIns, int callbackFunc) {

        Utils.printLog("XMPP", "requestUnsubscribeNode......" + nodeId);

        // The same IQ type as subscribeNode with the flag false, using the same bare-JID
        // derivation and its '/' precondition.
        PubSubSubscribeIQ unsubscribe = new PubSubSubscribeIQ(nodeId,
                NotificationService.jid.substring(0, NotificationService.jid.indexOf("/")),
                false);

        unsubscribe.setType(IQ.Type.SET);
        unsubscribe.setFrom(NotificationService.jid);
        unsubscribe.setTo("pubsub.ermp");
        unsubscribe.setPacketID(generateId());

        PacketFilter filter = new AndFilter(new PacketIDFilter(
                unsubscribe.getPacketID()), new PacketTypeFilter(Packet.class));

        // listens for response IQ packets
        PacketListener listener = new UnsubscribeNodeListener(callbackLuaIns, callbackFunc, nodeId);

        NotificationService.connection.addPacketListener(listener, filter);

        Utils.printLog("XMPP", "requestUnsubscribeNode send Packet is:" + unsubscribe.toXML());

        NotificationService.connection.sendPacket(unsubscribe);
    }

    public static void requestItemsAfter(String nodeId, String afterId, int callbackLuaIns, int callbackFunc) {

        Utils.printLog("XMPP", "requestItemsOfNode :" + afterId);

        // Unlike requestItems, no page size is passed, and the reply goes to
        // NodeItemsFetchListener.
        PubSubItemsRequest getNodeItems = new PubSubItemsRequest(nodeId, afterId);
        getNodeItems.setType(IQ.Type.GET);
        getNodeItems.setFrom(NotificationService.jid);
        getNodeItems.setTo("pubsub.ermp");
        getNodeItems.setPacketID(generateId());

        PacketFilter filter = new AndFilter(new PacketIDFilter(getNodeItems.getPacketID()), new PacketTypeFilter(Packet.class));

        PacketListener listener = new NodeItemsFetchListener(nodeId, callbackLuaIns, callbackFunc);

        NotificationService.connection.addPacketListener(listener, filter);

        NotificationService.connection.sendPacket(getNodeItems);
    }
}
