/*
 * Plain data record for list rows, with one constructor per kind of row; each constructor fills
 * only its own subset of the package-private fields, so the rest keep 0 or null.
 */
package com.belnotix.daily;

public class ListItem {

    int img,id,point_rem,Point ,TimeView,installs,min_point,point_user,id_offer;
    String price,dsc,dscption,country, title_o,country_user, title,email_user,Urlimg ,urlOffer,PackageN,name_user;

    public ListItem(int id,String Urlimg, String title, int min_point ,String price){
        this.id=id;
        this.Urlimg = Urlimg;
        this.title = title;
        this.min_point=min_point;
        this.price=price;

    }
    public ListItem( int img, String title_o,String dsc ) {
        this.img = img;
        this.title_o = title_o;
        this.dsc = dsc;
    }

    public ListItem( int img, String title_o ) {
        this.img = img;
        this.title_o = title_o;

    }

    /**
     * The point argument is stored in the capitalised Point field and urlImg in Urlimg.
     */
    public  ListItem(int id_offer,String urlImg,String title,String dscption,int point, int timeView, String urlOffer,String PackageN,int point_rem,int installs ,String country){

        this.id_offer= id_offer;
        this.Urlimg= urlImg;
        this.title=title;
        this.dscption=dscption;
        this.Point=point;
        this.TimeView=timeView;
        this.urlOffer=urlOffer;
        this.PackageN=PackageN;
        this.point_rem=point_rem;
        this.installs=installs;
        this.country=country;

    }
    /**
     * Fills only the user fields; img, id and every offer field stay at their defaults.
     */
    public ListItem(String name_user, String email_user, int point_user , String country_user) {
        this.name_user = name_user;
        this.email_user = email_user;
        this.point_user = point_user;
        this.country_user = country_user;
    }
}
