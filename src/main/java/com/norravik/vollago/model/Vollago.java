package com.norravik.vollago.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unused")
public class Vollago {

    private long build;
    private Site[] sites;

    /**
     * Transient cache of enabled sites, filled on the first getSites() call. apply() clears it
     * when it merges new sites in.
     */
    @Expose
    private transient Site[] enableSite;

    public Vollago(Site[] sites){
        this.sites = sites;
    }

    public long getBuild() {
        return build;
    }

    public Site[] getSites() {
        if(sites == null) return null;

        if(enableSite != null) return enableSite;

        List<Site> list = new ArrayList<>();
        for(Site site : sites){
            if(site.isEnabled()){
                list.add(site);
            }
        }

        enableSite = list.toArray(new Site[list.size()]);

        return enableSite;
    }

    /**
     * Every site, disabled ones included.
     */
    public Site[] getAllSites() {
        return sites;
    }

    @Override
    public String toString() {
        return "Vollago{" +
                "build=" + build +
                ", sites=" + Arrays.toString(sites) +
                '}';
    }

    /**
     * Merges fetched into old and returns old, changed in place. Same-id sites take the remote
     * version but keep their local hide flag. Remote-only sites are appended in remote order, and
     * local-only sites are kept. When old is null or empty, fetched is returned. fetched.sites must
     * be non-null.
     */
    public static Vollago apply(Vollago old, Vollago fetched){
        if(isNull(old)){
            return fetched;
        }

        ArrayList<Site> oldSites = new ArrayList<>(Arrays.asList(old.sites));
        ArrayList<Site> remote = new ArrayList<>(Arrays.asList(fetched.sites));

        /* update */
        int old_length = old.sites.length;
        for(int n = 0; n < old_length; n++){
            // Matches by Site.equals, which compares ids.
            int pos = remote.indexOf(old.sites[n]);

            if(pos > -1){
                boolean hide = old.sites[n].isHide();
                // Removing the match keeps it out of the remote-only tail.
                old.sites[n] = remote.remove(pos);
                old.sites[n].setHide(hide);
            }
        }
        /* end */

        /* new */
        remote.removeAll(oldSites);
        // Grows the array and fills the new tail slots with the remote-only sites.
        if(remote.size() > 0){
            old.sites = Arrays.copyOf(old.sites, old.sites.length + remote.size());
            for(int n = 0; n < remote.size(); n++){
                old.sites[old.sites.length - remote.size() + n] = remote.get(n);
            }
        }
        /* end */

        old.enableSite = null;
        return old;
    }

    public static boolean isNull(Vollago config){
        return config == null || config.sites == null || config.sites.length == 0;
    }
}
