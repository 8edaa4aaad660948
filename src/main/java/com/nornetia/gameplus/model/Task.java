/*
 * Describes one task as fourteen strings: identifiers, text shown to the user, a bonus, several
 * picture fields and three extension slots. It is filled by the fourteen-argument constructor or
 * by setters and read by getters, with no checks or conversions.
 */
package com.nornetia.gameplus.model;

public class Task {
	private String id = "";
	private String identifier = "";
	/**
	 * orientation is free text; no accepted values are enforced here.
	 */
	private String orientation = "";
	private String name = "";
	private String intro = "";
	private String tips = "";
	/**
	 * bonus is text rather than a number, so a value such as "50" must be parsed by the caller
	 * before any arithmetic.
	 */
	private String bonus = "";
	private String bonus_icon = "";
	private String tips_pic = "";
	private String bg_pic = "";
	private String fg_pic = "";
	/**
	 * extend1 to extend3 have no meaning assigned anywhere here; they are stored and returned like
	 * the other fields.
	 */
	private String extend1 = "";
	private String extend2 = "";
	private String extend3 = "";

	public Task() {

	}

	/**
	 * Parameters follow field declaration order, id first and extend3 last; since all fourteen are
	 * String, a swapped pair such as tips and tips_pic compiles and silently mislabels the data.
	 */
	public Task(String id, String identifier, String orientation, String name,
			String intro, String tips, String bonus, String bonus_icon,
			String tips_pic, String bg_pic, String fg_pic, String extend1,
			String extend2, String extend3) {
		this.id = id;
		this.identifier = identifier;
		this.orientation = orientation;
		this.name = name;
		this.intro = intro;
		this.tips = tips;
		this.bonus = bonus;
		this.bonus_icon = bonus_icon;
		this.tips_pic = tips_pic;
		this.bg_pic = bg_pic;
		this.fg_pic = fg_pic;
		this.extend1 = extend1;
		this.extend2 = extend2;
		this.extend3 = extend3;
	}

	public String getBg_pic() {
		return bg_pic;
	}

	
	public String getBonus() {
		return bonus;
	}

	
	public String getBonus_icon() {
		return bonus_icon;
	}

	
	public String getExtend1() {
		return extend1;
	}

	
	public String getExtend2() {
		return extend2;
	}

	
	public String getExtend3() {
		return extend3;
	}

	
	public String getFg_pic() {
		return fg_pic;
	}

	
	public String getId() {
		return id;
	}

	
	public String getIdentifier() {
		return identifier;
	}

	
	public String getIntro() {
		return intro;
	}

	
	public String getName() {
		return name;
	}

	
	public String getOrientation() {
		return orientation;
	}

	
	public String getTips() {
		return tips;
	}

	
	public String getTips_pic() {
		return tips_pic;
	}

	
	public void setBg_pic(String bg_pic) {
		this.bg_pic = bg_pic;
	}

	
	public void setBonus(String bonus) {
		this.bonus = bonus;
	}

	
	public void setBonus_icon(String bonus_icon) {
		this.bonus_icon = bonus_icon;
	}

	
	public void setExtend1(String extend1) {
		this.extend1 = extend1;
	}

	
	public void setExtend2(String extend2) {
		this.extend2 = extend2;
	}

	
	public void setExtend3(String extend3) {
		this.extend3 = extend3;
	}

	
	public void setFg_pic(String fg_pic) {
		this.fg_pic = fg_pic;
	}

	
	public void setId(String id) {
		this.id = id;
	}

	
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	
	public void setIntro(String intro) {
		this.intro = intro;
	}

	
	public void setName(String name) {
		this.name = name;
	}

	
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	
	public void setTips(String tips) {
		this.tips = tips;
	}

	
	/**
	 * Stores the argument unchanged, so null replaces the "" default.
	 */
	public void setTips_pic(String tips_pic) {
		this.tips_pic = tips_pic;
	}
}
