/*
 * Keeps the push tags in a lazily created singleton set. The set is loaded once from shared
 * preferences and written back, comma-joined under "push_tag", after each add, remove or replace.
 * The static methods are the only way in.
 */
package com.tq.shequ.msg;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tq.shequ.CacheRegistry;
import com.tq.shequ.ShequApplication;

import java.util.HashSet;
import java.util.List;

/**
 *	用户可以根据实际业务，为每个用户发送的通道打上标签，在推送时你可按照特定标签来推送。我们采用set的数据结构，具有唯一性。客户端只需记录用户所有通道的标签即可。
 */

public class PushTagManager
{
  private static PushTagManager instance;
  private HashSet tags;
  
  private PushTagManager()
  {
    loadTags();
  }
  
  public static HashSet getTags()
  {
    // This returns the live set, so edits made through it are not saved until the next add, remove
    // or replace.
    return getInstance().tags;
  }
  
  public static void addTags(List moreTags)
  {
    if (!com.tq.shequ.util.CollectionUtil.isEmpty(moreTags))
    {
      PushTagManager manager = getInstance();
      manager.tags.addAll(moreTags);
      manager.saveTags();
    }
  }
  
  private void loadTags()
  {
    this.tags = new HashSet();
    
    String tagString = 
      ShequApplication.getInstance().getPrefs().getString("push_tag", null);
    if (!TextUtils.isEmpty(tagString))
    {
      // For example, a stored "a,b,a" loads as the two tags a and b, because the set drops
      // duplicates.
      String[] list = tagString.split(",");
      for (int i = 0; i < list.length; i++) {
        this.tags.add(list[i]);
      }
    }
  }
  
  public static void removeTags(List someTags)
  {
    if (!com.tq.shequ.util.CollectionUtil.isEmpty(someTags))
    {
      PushTagManager manager = getInstance();
      manager.tags.removeAll(someTags);
      manager.saveTags();
    }
  }
  
  private void saveTags()
  {
    String value = TextUtils.join(",", this.tags);
    SharedPreferences prefs = ShequApplication.getInstance().getPrefs();
    // An empty set removes the key instead of storing an empty string, so the next load starts
    // empty either way.
    if (TextUtils.isEmpty(value)) {
      prefs.edit().remove("push_tag").commit();
    } else {
      prefs.edit().putString("push_tag", value).commit();
    }
  }
  
  public static void replaceTags(List newTags)
  {
    PushTagManager manager = getInstance();
    manager.tags.clear();
    // The set is cleared first, so an empty list leaves no tags and the save below deletes the
    // stored key.
    if (!com.tq.shequ.util.CollectionUtil.isEmpty(newTags)) {
      manager.tags.addAll(newTags);
    }
    manager.saveTags();
  }
  
  private static PushTagManager getInstance()
  {
    if (instance == null) {
      // Creation locks on CacheRegistry's class and checks again inside the lock, so concurrent
      // first calls build one instance.
      synchronized (CacheRegistry.class)
      {
        if (instance == null) {
          instance = new PushTagManager();
        }
      }
    }
    return instance;
  }
}
