/*
 * Serializable holder of one address, read and written directly through public fields with no
 * accessors. It carries the Address entity's values plus state and country.
 */
package app.data;

import java.io.Serializable;

/**
 * The user address shown in the settings and printed on the PDF order. state and country have no
 * column and stay null.
 */
public class AddressData implements Serializable {
	public Long id;
	public String name;
	public String company;
	public String street;
	public String streetNumber;
	public String zipCode;
	public String city;
	public String state;
	public String country;
	public String email;
	public String phone;
	public String fax;
}
