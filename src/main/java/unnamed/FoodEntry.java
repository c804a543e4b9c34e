package unnamed;

public class FoodEntry {
  public int foodId, grams, sugarGrams, energy;
  private final AddFoodScreen owner;

  public FoodEntry(AddFoodScreen owner, int foodId,int grams, int sugarGrams, int energy) {
    this.owner = owner;
    this.foodId = foodId;
    this.grams = grams;
    this.sugarGrams = sugarGrams;
    this.energy = energy;
  }
}
