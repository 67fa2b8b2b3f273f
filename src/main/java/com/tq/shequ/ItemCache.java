/*
 * In-memory store of recently viewed topics and ride orders, plus a general entry list set by
 * callers. findTopic and findOrder search the in-memory list first. If that misses, they search
 * the persisted list from CacheRegistry's topic or carpool cache. Both searches return a copy and
 * null when nothing matches, so callers can change the result without touching cached data.
 * putTopic and putOrder keep one entry per id and store copies.
 */
package com.tq.shequ;

import com.tq.shequ.model.RideOrder;
import com.tq.shequ.model.Topic;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;

public class ItemCache{
	private static ItemCache instance;
	/**
	 * Stays null until setEntries gets a non-null list, so getEntries may return null.
	 */
	private ArrayList entries;
	private ArrayList topicEntries=new ArrayList();
	private ArrayList orderEntries=new ArrayList();
	private ItemCache(){
		
	}
  /**
   * Ids are compared with equals on the cached entry's id, so a null itemId matches nothing.
   */
  public static Topic findTopic(String itemId){
	Topic result=null;
    ArrayList entries=getInstance().topicEntries;
    int size = CollectionUtil.isEmpty(entries) ? 0 : entries.size();
	int i=0;
	while(i<size){
		Topic entry = (Topic) entries.get(i);
		if(entry.getId().equals(itemId)){
			return ((Topic) entries.get(i)).copy();
		}
		i++;
	}
	PrefsListCache ld=CacheRegistry.getTopicCache();
	entries = ld.getItems();
    size=CollectionUtil.isEmpty(entries)?0:entries.size();
	i=0;
	while(i<size){
		Topic entry = (Topic) entries.get(i);
		if(entry.getId().equals(itemId)){
			return ((Topic) entries.get(i)).copy();
		}
		 i++;
	  }
     return result;
   }

  private static ItemCache getInstance()
  {
    if (instance == null) {
      synchronized (CacheRegistry.class) {
        if (instance == null)
          instance = new ItemCache();
      }
    }
    return instance;
  }

  public static ArrayList getEntries() {
    return getInstance().entries;
  }

  public static void setEntries(ArrayList entries) {
    if (entries != null)
      getInstance().entries = entries;
  }
  
  /**
   * A stored topic with the same id is removed and the new copy appended at the end, e.g. [t1, t2]
   * plus a new t1 gives [t2, t1].
   */
  public static void putTopic(Topic topic){
	  if(topic!=null){
		 ItemCache ic=getInstance();
		 ArrayList tps= ic.topicEntries;
		 int index=-1;
		 int size=tps.size();
		 for(int i=0;i<size;i++){
			 Topic tp=(Topic) tps.get(i);
			 if(tp.getId().equals(topic.getId())){
				 index = i;
			 }
		 }
		 if(index>=0){
			 tps.remove(index);
		 }
		  tps.add(topic.copy());
	  }
  }
  /**
   * Same replace-and-append rule as putTopic, keyed by order id.
   */
  public static void putOrder(RideOrder order){
	  if(order!=null){
		 ItemCache ic=getInstance();
		 ArrayList orders= ic.orderEntries;
		 int index=-1;
		 int size=orders.size();
		 for(int i=0;i<size;i++){
			 RideOrder norder=(RideOrder) orders.get(i);
			 if(norder.getOrderId().equals(order.getOrderId())){
				 index = i;
			 }
		 }
		 if(index>=0){
			 orders.remove(index);
		 }
		  orders.add(order.copy());
	  }
  }
  public static RideOrder findOrder(String orderId){
		RideOrder result=null;
	    ArrayList entries=getInstance().orderEntries;
	    int size = CollectionUtil.isEmpty(entries) ? 0 : entries.size();
		int i=0;
		while(i<size){
			RideOrder entry = (RideOrder) entries.get(i);
			if(entry.getOrderId().equals(orderId)){
				return ((RideOrder) entries.get(i)).copy();
			}
			i++;
		}
		PrefsListCache ld=CacheRegistry.getCarpoolCache();
		entries = ld.getItems();
	    size=CollectionUtil.isEmpty(entries)?0:entries.size();
		i=0;
		while(i<size){
			RideOrder entry = (RideOrder) entries.get(i);
			if(entry.getOrderId().equals(orderId)){
				return ((RideOrder) entries.get(i)).copy();
			}
			 i++;
		  }
	     return result;
   }
  /**
   * Clears the lists in place; the general entry list is skipped while it is still null.
   */
  public static void clearAll(){
	  ItemCache ic=getInstance();
	  if(ic.entries!=null){
		  ic.entries.clear();
	  }
	  ic.topicEntries.clear();
	  ic.orderEntries.clear();
  }
}
