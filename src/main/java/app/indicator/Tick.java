/*
 * Stores a time, volume, price and amount fixed at construction; there are no setters, and volume
 * has no getter, so it is only kept.
 */
package app.indicator;

public class Tick {
   private double amount;
   private double price;
   private int time;
   private int volume;

   public Tick(int time, int volume, double price, double amount) {
      this.time = time;
      this.volume = volume;
      this.price = price;
      this.amount = amount;
   }

   public double getAmount() {
      return this.amount;
   }

   public double getPrice() {
      return this.price;
   }

   public int getTime() {
      return this.time;
   }
}
