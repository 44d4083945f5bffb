// Stand-in for the pay/login SDK's order description (billing is not part of this project).
package com.ralradex.paysdk.model;

public class JodoPayInfo {
	private String serverid, servername, rolename, ext, cporderid, productName;
	private int rolelevel, price;
	private boolean priceFixed;

	public void setServerid(String serverid) { this.serverid = serverid; }
	public void setServername(String servername) { this.servername = servername; }
	public void setRolename(String rolename) { this.rolename = rolename; }
	public void setRolelevel(int rolelevel) { this.rolelevel = rolelevel; }
	public void setPrice(int price) { this.price = price; }
	public void setPriceFixed(boolean priceFixed) { this.priceFixed = priceFixed; }
	public void setExt(String ext) { this.ext = ext; }
	public void setCporderid(String cporderid) { this.cporderid = cporderid; }
	public void setProductName(String productName) { this.productName = productName; }

	public String getCporderid() { return cporderid; }

	@Override
	public String toString() {
		return "serverid=" + serverid + " servername=" + servername + " rolename=" + rolename + " rolelevel=" + rolelevel
				+ " price=" + price + " priceFixed=" + priceFixed + " ext=" + ext + " cporderid=" + cporderid
				+ " productName=" + productName;
	}
}
