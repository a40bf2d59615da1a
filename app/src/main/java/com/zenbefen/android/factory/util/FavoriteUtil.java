package com.zenbefen.android.factory.util;

import com.zenbefen.android.factory.bean.FavorBean;

import net.tsz.afinal.FinalDb;

import java.util.Map;

/** Favourites, kept in FinalDb under module and id. */
public class FavoriteUtil {

    public interface HandleFavor {
        void addFavorite();

        void removeFavorite();
    }

    public interface IsFavor {
        void isFavorite();
    }

    /** Removes the favourite when it is one, else adds it (map: id, module_id, title, pic1). */
    public static void handlerFavor(boolean isFavor, FinalDb fdb, Map<String, String> map, HandleFavor handle) {
        String key = map.get("module_id") + ":" + map.get("id");
        if (isFavor) {
            fdb.deleteById(FavorBean.class, key);
            handle.removeFavorite();
        } else {
            FavorBean favor = new FavorBean();
            favor.setId(key);
            favor.setContent_id(map.get("id"));
            favor.setModule_id(map.get("module_id"));
            favor.setTitle(map.get("title"));
            favor.setPic1(map.get("pic1"));
            favor.setSave_time(System.currentTimeMillis());
            fdb.deleteById(FavorBean.class, key);
            fdb.save(favor);
            handle.addFavorite();
        }
    }

    /** Runs the check that shows the stored state. */
    public static void isFavor(IsFavor check) {
        check.isFavorite();
    }

    public static boolean isFavor(FinalDb fdb, String id, String module_id) {
        return fdb.findById(module_id + ":" + id, FavorBean.class) != null;
    }
}
