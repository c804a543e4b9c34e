/*
 * One pending meal item: food id, weight in grams, sugar in tenths of a gram and energy in kcal.
 */
package unnamed;

public class FoodEntry {
  public int foodId, grams, sugarGrams, energy;

  public FoodEntry(int foodId,int grams, int sugarGrams, int energy) {
    this.foodId = foodId;
    this.grams = grams;
    this.sugarGrams = sugarGrams;
    this.energy = energy;
  }
}
