/*
 * Builds a ground and a random set of steady and moving platforms in the Box2D world, then
 * attaches one jump mate to a platform and one enemy to a steady platform. generateRandomPos reads
 * the ground and the current platformList, so each new platform is capped at maxDistance above the
 * highest one created so far; this makes the ground, then the steady platforms, then the moving
 * ones an ordering that matters. On update, platforms that fall below the main camera are moved to
 * a new height above it, and the ground is dropped once it leaves view. Removed objects wait in
 * deadObjs until dispose frees them.
 */
package co.taldarix.mfakhreddin.sprites.managers;

import co.taldarix.mfakhreddin.Constants;
import co.taldarix.mfakhreddin.interfaces.Interactive;
import co.taldarix.mfakhreddin.interfaces.RenderManager;
import co.taldarix.mfakhreddin.scenes.PlayScene;
import co.taldarix.mfakhreddin.sprites.background.Ground;
import co.taldarix.mfakhreddin.sprites.interactive.Enemy;
import co.taldarix.mfakhreddin.sprites.interactive.JumpMate;
import co.taldarix.mfakhreddin.sprites.interactive.Platform;
import co.taldarix.mfakhreddin.utils.RandomSingleton;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PlatformManager implements RenderManager {


    /**
     * Steady count is nextInt(2) + 8, so 8 or 9.
     */
    private static final int minPlatform = 8;
    private static final int maxPlatform = 10;

    /**
     * Moving count is nextInt(2) + 2, so 2 or 3.
     */
    private static final int minMovingPlatform = 2;
    private static final int maxMovingPlatform = 4;


    /**
     * setDifficultyLevel accepts levels 3 to 10. The level is in the divisor of maxDistance, so a
     * higher level gives a smaller vertical gap.
     */
    private static final int minDifficultyLevel = 10;
    private static final int maxDifficultyLevel = 3;

    private static final int jumpMateNumber = 1;
    private static final int enemyNumber = 1;

    private int difficultyLevel =5;
    /**
     * This is integer division: 612 / (5 * 20) = 6, so the gap is 6.0 units. setDifficultyLevel
     * computes it again for the new level.
     */
    private float maxDistance = Constants.CAM_HEIGHT / (difficultyLevel * Constants.PPM);


    /**
     * With at most 9 steady platforms, i % 20 equals i, so the steady bands are consecutive.
     */
    private static final int sliceNumber=20;

    private final SpriteBatch batch;
    private final World world;
    private final PlayScene playScene;

    //Todo Add more concrete list of platforms
    private List<Platform> platformList;
    /**
     * Holds objects taken out of play; they are disposed only in dispose.
     */
    private List<Interactive> deadObjs;


    private Ground ground;

    private Texture platformTexture;
    private Texture jumpMateUpTexture;
    private Texture jumpMateDownTexture;
   private Texture houseTexture;
    private Texture treeTexture;
    private Texture groundTexture;
    private Texture enemyTexture1;
    private Texture enemyTexture2;


    private Random random;
    private float halfCamHeight;
    /**
     * Kept for update, which picks the band for recycled platforms from it.
     */
    private int steadyPlatformNum;


    public PlatformManager(SpriteBatch batch, World world, PlayScene playScene) {
        this.batch = batch;
        this.world = world;
        this.playScene = playScene;



        platformTexture = new Texture("platform/platform3.png");
        jumpMateDownTexture = new Texture("boosters/jump-mate-down.png");
        jumpMateUpTexture = new Texture("boosters/jump-mate-up.png");
        houseTexture=new Texture("ground/house.png");
        treeTexture=new Texture("ground/tree.png");
        groundTexture=new Texture("ground/ground.png");
        enemyTexture1=new Texture("enemy1/dino1.png");
        enemyTexture2=new Texture("enemy2/dino2.png");

        random = RandomSingleton.getRandom();

        deadObjs = new ArrayList<>();

        // Runs after the textures and deadObjs exist, since generation uses both.
        generatePlatforms();

    }

    private void generatePlatforms(){
        if(platformList!=null)
            for(int i=0;i<platformList.size();i++)
                platformList.get(i).dispose();
        platformList=null;

        steadyPlatformNum = random.nextInt(maxPlatform - minPlatform) + minPlatform;
        int movingPlatform=random.nextInt(maxMovingPlatform-minMovingPlatform) + minMovingPlatform;

        platformList = new ArrayList<>(steadyPlatformNum+movingPlatform);
        float camY=playScene.getMainCamera().position.y;
        // update and generateRandomPos also use this value, so it must be set before them.
        halfCamHeight =15;

        Vector2 pos;

        //generate ground

        ground=new Ground(world,batch,groundTexture,houseTexture,treeTexture,new Vector2(9,2));


        //generate steadyPlatformNum
        for(int i=0;i<steadyPlatformNum;i++){

            // Band i runs from groundTop + maxDistance*i to groundTop + maxDistance*(i+1). With a
            // gap of 6, platform 2 gets groundTop + 12 to + 18 before the reachability cap.
            pos=generateRandomPos(ground.getPosition().y+ground.getHeight()/2 +maxDistance*(i%sliceNumber),
                    ground.getPosition().y+ground.getHeight()/2 +maxDistance*((i+1)%sliceNumber));
            if(pos!=null)
            platformList.add(new Platform(platformTexture,batch,pos,world
            , Platform.Mode.steady));
        }


        for(int i=0;i<movingPlatform;i++){

            // Moving platform i gets camY to +15, camY+15 to +30 or camY+30 to +45 for i = 0, 1 or
            // 2, each then capped by the highest platform.
            pos=generateRandomPos(camY+halfCamHeight*(i%3),
                    camY+halfCamHeight*(i%3) + halfCamHeight);
            if(pos!=null)
                platformList.add(new Platform(platformTexture,batch,pos,world
                        , Platform.Mode.moving));
        }

        // Platforms reporting position (-1, -1) go to deadObjs, so they are neither rendered nor
        // given extras. Iterating backwards keeps indices valid during remove.
        for(int i=platformList.size()-1;i>=0;i--)
            if(platformList.get(i).getPosition().x==-1 && platformList.get(i).getPosition().y==-1) {
                deadObjs.add(platformList.get(i));
                platformList.remove(i);
            }

        // A copy, so removing candidates leaves platformList unchanged.
        List<Platform> extraObjCandidate=new ArrayList<>();
        for(int i=0;i<platformList.size();i++)
            extraObjCandidate.add(platformList.get(i));

        //generateExtrasObj
        int selectedPlatform;


        //jumpMate
        for(int i=0;i<jumpMateNumber;i++){

            // nextInt throws IllegalArgumentException if no candidate is left. Removing the chosen
            // platform keeps the enemy off the jump mate's platform.
            selectedPlatform=random.nextInt(extraObjCandidate.size());
            extraObjCandidate.get(selectedPlatform).addJumpMate(new JumpMate(jumpMateUpTexture,jumpMateDownTexture,batch,new Vector2(0,0),world));
            extraObjCandidate.remove(selectedPlatform);
        }

        // Only steady platforms remain eligible for enemies.
        for(int i=extraObjCandidate.size()-1;i>=0;i--)
            if(extraObjCandidate.get(i).getMode()!= Platform.Mode.steady)
                extraObjCandidate.remove(i);

        //enemy
        for(int i=0;i<enemyNumber;i++){


            selectedPlatform=random.nextInt(extraObjCandidate.size());
            extraObjCandidate.get(selectedPlatform).
                    addEnemy(new Enemy(batch,world,enemyTexture1,enemyTexture2));

            // The exceptions are thrown and caught on the spot, so they only print stack traces
            // and generation goes on.
            if(extraObjCandidate.get(selectedPlatform).getEnemy().getPosition().y<ground.getPosition().y){
                try {
                    throw new Exception("Invalid generated pos for enemy");
                }catch (Exception e){
                    e.printStackTrace();
                    if(extraObjCandidate.get(selectedPlatform).getPosition().y<ground.getPosition().y) {
                        try {
                            throw new Exception("Platform in invalid too");
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }

            extraObjCandidate.remove(selectedPlatform);
        }

    }

    private Vector2 generateRandomPos(float minHeight,float maxHeight){

        float pWidth = platformTexture.getWidth() / (Constants.PPM * Platform.DIV_SCALE.x);
        float pHeight = platformTexture.getHeight() / (Constants.PPM * Platform.DIV_SCALE.y);

        // Starts at -1 when there is no ground, so existing platforms alone set the cap.
        float highestY=-1;
        if(ground!=null)
            highestY=ground.getPosition().y;

        for(int i=0;i<platformList.size();i++){
            float pY=platformList.get(i).getPosition().y;
            if(pY>highestY)
                highestY=pY;
        }

        // keep the new platform reachable from the highest one
        if(highestY+maxDistance<maxHeight)
            maxHeight=highestY+maxDistance;

        // Same x rule as the background: centre between pWidth/2 and 19 - pWidth/2.
        float x=random.nextFloat() * (19 - pWidth) + (pWidth / 2);
        // A cap below minHeight reverses the range. For example, highestY 10, gap 6 and band
        // 20..26 cap max at 16, so y lands between 16 and 20.
        float y= random.nextFloat() * (maxHeight - minHeight) + minHeight;


        return new Vector2(x,y);
    }

    @Override
    public void render(float delta) {

        // The ground is drawn before the platforms.
        if(ground!=null)
            ground.render(delta);

        for(int i=0;i<platformList.size();i++)
            if(platformList.get(i).isInCamera(playScene.getMainCamera()))
                platformList.get(i).render(delta);

    }

    @Override
    public void dispose() {

        for(int i=0;i<platformList.size();i++)
            platformList.get(i).dispose();
        platformList=null;


        // Frees objects removed from play, including a ground that left the camera.
        for(int i=0;i<deadObjs.size();i++)
            deadObjs.get(i).dispose();

        deadObjs=null;

        if(ground!=null) {
            ground.dispose();
            ground=null;
        }

        if(platformTexture!=null) {
            platformTexture.dispose();
            platformTexture=null;
        }

        if(jumpMateUpTexture!=null) {
            jumpMateUpTexture.dispose();
            jumpMateUpTexture=null;
        }

        if(jumpMateDownTexture!=null) {
            jumpMateDownTexture.dispose();
            jumpMateDownTexture=null;
        }

        if(groundTexture!=null) {
            groundTexture.dispose();
            groundTexture=null;
        }
        if(treeTexture!=null) {
            treeTexture.dispose();
            treeTexture=null;
        }
        if(houseTexture!=null) {
            houseTexture.dispose();
            houseTexture=null;
        }
        if(enemyTexture1!=null) {
            enemyTexture1.dispose();
            enemyTexture1=null;
        }
        if(enemyTexture2!=null) {
            enemyTexture2.dispose();
            enemyTexture2=null;
        }

        random=null;


    }

    public List<Platform> getPlatformList() {
        return platformList;
    }

    public Ground getGround() {
        return ground;
    }


    @Override
    public void update(float delta) {

        if(platformList==null) return;

        Camera cam = playScene.getMainCamera();
        Vector2 pos;



        // Iterates backwards because a platform may be removed by index below.
        for(int i=platformList.size()-1;i>=0;i--) {
            if(platformList.get(i).isInCamera(cam)) {
                platformList.get(i).update(delta);
                continue;
            }

            Vector2 platformPos=platformList.get(i).getPosition();
            // The platform is off-screen and its top edge is below the camera's bottom edge.
            if(platformPos.y+platformList.get(i).getHeight()/2 < cam.position.y - halfCamHeight  ){


                // With 8 steady platforms and a gap of 6 the band is camY + 34.5 to camY + 40.5,
                // then capped at highestY + 6.
                pos=generateRandomPos(cam.position.y-halfCamHeight+maxDistance*((steadyPlatformNum-1)%sliceNumber) + halfCamHeight/2,
                        cam.position.y-halfCamHeight+maxDistance*(steadyPlatformNum%sliceNumber) + halfCamHeight/2);
                if(pos==null){
                    deadObjs.add(platformList.get(i));
                    platformList.remove(i);
                }else
                platformList.get(i).createOrMoveBody(pos);
            }else
            platformList.get(i).update(delta);
        }

        // Once off-screen the ground is discarded for good, so getGround returns null from then on
        // and generateRandomPos falls back to -1.
        if(ground!=null)
            if(!ground.isInCamera(cam)) {
                deadObjs.add(ground);
                ground = null;
            }else
                ground.update(delta);
    }


    /**
     * Throws for levels outside 3..10. The new maxDistance only affects positions generated after
     * the call; platforms already placed stay where they are.
     */
    public void setDifficultyLevel(int difficultyLevel)throws Exception {

            if(difficultyLevel<maxDifficultyLevel || difficultyLevel>minDifficultyLevel){
                //Todo What to do on exception
                throw new Exception("Invalid exception level");
            }
                this.difficultyLevel = difficultyLevel;
                maxDistance = Constants.CAM_HEIGHT / (difficultyLevel * Constants.PPM);
    }
}
