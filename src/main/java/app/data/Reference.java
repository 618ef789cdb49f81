/*
 * Named reference identified by refId.
 */
package app.data;

import java.io.Serializable;

public class Reference implements Serializable {
	public Long refId;
	public String refName;
	
	/**
	 * There is no identity fallback: if either refId is null the result is false, even when obj is
	 * this same instance.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj == null) {
			return false;
		} else if (obj instanceof Reference) {
			Long otherId = ((Reference)obj).refId;
			if (otherId != null && this.refId != null) {
				result = otherId.longValue() == this.refId.longValue(); 
			}
		}
		return result;
	}
}
