/*
 * Mutable persistence entity for one address: nullable strings plus a nullable Long id. AddressDao
 * fills it from cursor rows and binds its fields to statements. A null id marks an entity not yet
 * stored, and the DAO sets the id after insert. Setters store values as given, with no checks.
 */
package ch.obralix.garnoto.entities;

/**
 * Entity mapped to table "ADDRESS".
 */
public class Address {

    private Long id;
    private String name;
    private String company;
    private String street;
    private String streetNumber;
    private String zipCode;
    private String city;
    private String email;
    private String phone;
    private String fax;

    /**
     * Leaves every field null, id included, so AddressDao.hasKey reports false until an id is set.
     */
    public Address() {
    }

    /**
     * Key-only form; every other field stays null.
     */
    public Address(Long id) {
        this.id = id;
    }

    /**
     * AddressDao.readEntity calls this with columns 0 to 9 in order. Adding or reordering a field
     * therefore means changing this signature and that call together.
     */
    public Address(Long id, String name, String company, String street, String streetNumber, String zipCode, String city, String email, String phone, String fax) {
        this.id = id;
        this.name = name;
        this.company = company;
        this.street = street;
        this.streetNumber = streetNumber;
        this.zipCode = zipCode;
        this.city = city;
        this.email = email;
        this.phone = phone;
        this.fax = fax;
    }

    public Long getId() {
        return id;
    }

    /**
     * AddressDao.updateKeyAfterInsert also uses this to write back the row id SQLite chose.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

}
