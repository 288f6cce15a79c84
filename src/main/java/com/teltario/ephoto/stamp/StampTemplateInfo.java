// One weather-stamp template as read from assets stamp_1/template_<n>.txt: the band behind the stamp,
// the logo block, the weather icon and the four text lines (sizes and margins are fractions of the
// picture's side; colours are indices: 0 transparent, 1 black, 2 white).
package com.teltario.ephoto.stamp;

/**
 * A plain holder with public fields and no logic; the template file's parser fills the fields
 * directly.
 */
public class StampTemplateInfo {
    public String template_name;
    public int template_id;

    /**
     * The band's size and position are fractions of the picture's side. Its colour is an index,
     * and template_drawable names its image.
     */
    public float template_width;
    public float template_height;
    public float template_leftMargin;
    public float template_topMargin;
    public float template_alpha;
    public int template_backgroundColor;
    public boolean template_enable;
    public String template_drawable;

    /**
     * The logo block's size and position, with an enable flag like every block here.
     */
    public float logo_width;
    public float logo_height;
    public float logo_leftMargin;
    public float logo_topMargin;
    public boolean logo_enable;

    /**
     * The weather icon's size and position.
     */
    public float icon_width;
    public float icon_height;
    public float icon_leftMargin;
    public float icon_topMargin;
    public boolean icon_enable;

    /**
     * Each of the four text lines carries the same set of fields: margins, text size, a background
     * colour index and a text colour index, and underline, middle and enable flags. Only location
     * and time also carry a format.
     */
    public float location_leftMargin;
    public float location_topMargin;
    public float location_textSize;
    public int location_format;
    public int location_backgroundColor;
    public int location_textColor;
    public boolean location_underline;
    public boolean location_middle;
    public boolean location_enable;

    public float temperature_leftMargin;
    public float temperature_topMargin;
    public float temperature_textSize;
    public int temperature_backgroundColor;
    public int temperature_textColor;
    public boolean temperature_underline;
    public boolean temperature_middle;
    public boolean temperature_enable;

    public float description_leftMargin;
    public float description_topMargin;
    public float description_textSize;
    public int description_backgroundColor;
    public int description_textColor;
    public boolean description_underline;
    public boolean description_middle;
    public boolean description_enable;

    public float time_leftMargin;
    public float time_topMargin;
    public float time_textSize;
    public int time_format;
    public int time_backgroundColor;
    public int time_textColor;
    public boolean time_underline;
    public boolean time_middle;
    public boolean time_enable;
}
