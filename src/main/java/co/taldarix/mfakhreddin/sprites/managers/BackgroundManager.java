/*
 * Loads the cloud and island textures, scatters clouds and islands at random positions in height
 * bands, and recycles them as the second camera moves up. The constructor works out world-unit
 * sprite sizes before it generates anything, because the placement and recycling tests depend on
 * them. Each update moves any cloud or island whose top has dropped below the camera's bottom edge
 * to a new random spot above the view. Render draws only the sprites inside that camera. All of
 * this shares one random source, two sprite lists and the sizes cached at construction.
 */
package co.taldarix.mfakhreddin.sprites.managers;

import co.taldarix.mfakhreddin.Constants;
import co.taldarix.mfakhreddin.interfaces.RenderManager;
import co.taldarix.mfakhreddin.scenes.PlayScene;
import co.taldarix.mfakhreddin.sprites.background.Cloud;
import co.taldarix.mfakhreddin.sprites.background.Island;
import co.taldarix.mfakhreddin.utils.RandomSingleton;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BackgroundManager implements RenderManager {

    /**
     * Each generation creates nextInt(maxCloud - minCloud) + minCloud clouds, which is nextInt(2)
     * + 5, so 5 or 6 clouds.
     */
    private static final int minCloud = 5;
    private static final int maxCloud = 7;
    private static final int islandNum = 3;
    /**
     * Cloud bands repeat every cloudSliceNumber clouds, so cloud i and cloud i + 4 share a band.
     */
    private static final int cloudSliceNumber=4;

    private final SpriteBatch batch;
    private final PlayScene playScene;


    private List<Cloud> cloudList;
    private List<Island> islandList;

    private Texture cloudTexture;
    private Texture[] islandTexture;

    private Random random;
    private float halfCamHeight;
    private float halfCamWidth;
    private int cloudNum;

    private float cloudWidth;
    private float cloudHeight;
    private float islandWidth;
    private float islandHeight;


    public BackgroundManager(SpriteBatch batch, PlayScene playScene) {
        this.batch = batch;
        this.playScene = playScene;

        random = RandomSingleton.getRandom();

        islandTexture = new Texture[]{
                new Texture("background/cliff.png"),
                new Texture("background/cliff2.png"),
                new Texture("background/cliff3.png")
        };
        cloudTexture = new Texture("background/cloud.png");
        // Half the camera view in world units; halfCamHeight is also the height of each cloud band
        // and the distance below the camera centre at which a sprite counts as passed.
        halfCamWidth = 9f;
        halfCamHeight =15;


        // Converts texture pixels to world units by dividing by the sprite's scale and PPM.
        cloudWidth = (cloudTexture.getWidth()) / (Cloud.divScale.x * Constants.PPM);
        cloudHeight = (cloudTexture.getHeight()) / (Cloud.divScale.y * Constants.PPM);

        // The first island texture sets the size used for all three island textures in the bounds
        // and recycling tests.
        islandWidth = (islandTexture[0].getWidth()) / (Island.divScale.x * Constants.PPM);
        islandHeight = (islandTexture[0].getHeight()) / (Island.divScale.y * Constants.PPM);

        // Runs after the sizes are set, since generation passes them to generateRandomPos.
        generateClouds();
        generateIslands();
    }

    private void generateClouds(){
        if(cloudList!=null)
            for(int i=0;i<cloudList.size();i++)
                cloudList.get(i).dispose();
        cloudList=new ArrayList<>();
        Vector2 pos;
        // Clouds are placed relative to the second camera, while islands use absolute heights.
        float camY=playScene.getSecondCamera().position.y;
        //generate cloudNum
        cloudNum  = random.nextInt(maxCloud - minCloud) + minCloud;
        for (int i = 0; i < cloudNum; i++) {

            // For i = 0 the band is camY - 7.5 to camY + 7.5. For i = 3 the upper bound wraps to
            // (4 % 4) = 0, which gives camY + 37.5 down to camY - 7.5, and generateRandomPos still
            // yields a y between the two bounds.
            pos=generateRandomPos(cloudWidth,cloudHeight,camY-halfCamHeight + (halfCamHeight * (i%cloudSliceNumber)) + halfCamHeight/2,
                    camY-halfCamHeight + (halfCamHeight * ((i+1)%cloudSliceNumber)) + halfCamHeight/2);
            if(pos!=null)
            cloudList.add(
                    new Cloud(batch, cloudTexture, pos)
            );
        }
    }

    private void generateIslands() {
        if (islandList != null)
            for (int i = 0; i < islandList.size(); i++)
                islandList.get(i).dispose();

        islandList = new ArrayList<>();
        //one island per two half-screens, each with a random texture
        for (int i = 0; i < islandNum; i++) {
            // nextFloat is below 1, so the index is 0, 1 or 2 and stays inside islandTexture.
            int textureIndex = (int) (random.nextFloat() * islandNum);

            // Bands are fixed world heights, 0-30, 30-60 and 60-90, independent of the camera.
            islandList.add(new Island(batch, islandTexture[textureIndex],
                    generateRandomPos(islandWidth,islandHeight,halfCamHeight*2*i,halfCamHeight*2*(i+1))));

        }
    }

    private Vector2 generateRandomPos(float textureWidth,float textureHeight,float minHeight,float maxHeight){
        // x runs from textureWidth/2 up to 19 - textureWidth/2, so a sprite centred there stays
        // inside 0..19.
        float x=random.nextFloat() * (19 - textureWidth) + (textureWidth / 2);
        // When maxHeight is below minHeight the range runs backwards but still lies between the
        // two values.
        float y= random.nextFloat() * (maxHeight - minHeight) + minHeight;


        return new Vector2(x,y);
    }

    @Override
    public void render(float delta) {



        // Islands are drawn before clouds, so clouds overlap islands in the batch.
        for(int i=0;i<islandList.size();i++)
            if(islandList.get(i).isInCamera(playScene.getSecondCamera()))
                islandList.get(i).render(delta);

        for(int i=0;i<cloudList.size();i++)
            if(cloudList.get(i).isInCamera(playScene.getSecondCamera()))
                cloudList.get(i).render(delta);

    }

    @Override
    public void dispose() {

        // Disposes the sprites before their shared textures and nulls the lists, which makes later
        // update calls return early.
        for(int i=0;i<cloudList.size();i++)
            cloudList.get(i).dispose();
        cloudList =null;

        for(int i=0;i<islandList.size();i++) {
            islandList.get(i).dispose();
        }
        islandList=null;

        for(int i=0;i<islandTexture.length;i++) {
            islandTexture[i].dispose();
            islandTexture[i]=null;
        }

        cloudTexture.dispose();
        cloudTexture=null;
    }

    @Override
    public void update(float delta) {

        if(cloudList==null) return;
        Vector2 cloudPos;
        Camera cam = playScene.getSecondCamera();

        Vector2 pos;
        for(int i=cloudList.size()-1;i>=0;i--) {
            cloudPos = cloudList.get(i).getPosition();
            // The sprite's top edge (centre plus half height) is below the camera's bottom edge.
            if (cloudPos.y+cloudHeight/2 < cam.position.y - halfCamHeight) {
                // With cloudNum 5 the new band is camY + 15 to camY + 30, and with 6 it is camY +
                // 30 to camY + 45, both above the top of the view.
                pos=generateRandomPos(cloudWidth,cloudHeight,cam.position.y +halfCamHeight*((cloudNum-1)%cloudSliceNumber) + halfCamHeight,
                        cam.position.y+halfCamHeight*(cloudNum%cloudSliceNumber) + halfCamHeight);
                cloudList.get(i).setPosition(pos);

            }
            cloudList.get(i).update(delta);
        }

        //move islands that left the camera above it

        for(int i=0;i<islandList.size();i++){
            Vector2 islandPos=islandList.get(i).getPosition();
            if (islandPos.y+islandHeight/2 < cam.position.y - halfCamHeight) {

                // Both bounds are equal, so a recycled island always lands at exactly camera y +
                // 30, with only x random.
                pos = generateRandomPos(islandWidth,islandHeight,cam.position.y+halfCamHeight*2,cam.position.y+halfCamHeight*2);
                islandList.get(i).setPosition(pos);
            }
            islandList.get(i).update(delta);
        }



    }
}
